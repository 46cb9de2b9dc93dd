package com.fentatec.animal.data;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import w9.b0_2;
import w9.d0_2;
import w9.e_2;
import w9.f_2;
import w9.s_2;
import w9.z_2;

public class HttpClient {

    private z_2 client;
    private static HttpClient mClient = null;
    private Context context;

    public interface MyCallback {
        void success(d0_2 response) throws IOException;
        void failed(IOException e);
    }

    private HttpClient(Context context) {
        this.context = context;
        client = new z_2.a_2()
                .f(new PersistentCookieJar(
                        new SetCookieCache(),
                        new SharedPrefsCookiePersistor(this.context))
                ).i(true).j(true)
                .c();
    }

    public static HttpClient getInstance(Context context) {
        if (mClient == null) {
            mClient = new HttpClient(context);
        }
        return mClient;
    }

    public void get(String url, HashMap<String, String> paramsList, final MyCallback callback) {
        if (!paramsList.isEmpty()) {
            // 拼接GET请求参数
            StringBuilder sb = new StringBuilder(url).append('?');
            for (Map.Entry<String, String> param : paramsList.entrySet()) {
                sb.append(param.getKey()).append('=').append(param.getValue()).append('&');
            }
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        b0_2.a_2 requestBuilder;
        requestBuilder = new b0_2.a_2().n(url);
        requestBuilder.j("GET", null);
        b0_2 request = requestBuilder.b();
        client.b(request).v(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(e_2 call, d0_2 response) throws IOException {
                callback.success(response);
            }
        });
    }

    public void post(String url, HashMap<String, String> paramsList, final MyCallback callback) {
        s_2.a_2 bodyBuilder = new s_2.a_2();
        if (!paramsList.isEmpty()) {
            for (Map.Entry<String, String> param : paramsList.entrySet()) {
                bodyBuilder.a(param.getKey(), param.getValue());
            }
        }
        s_2 formBody = bodyBuilder.c();
        b0_2 request = new b0_2.a_2().k(formBody).n(url).b();
        client.b(request).v(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(e_2 call, d0_2 response) throws IOException {
                callback.success(response);
            }
        });
    }
    public void post(String url, String token, HashMap<String, String> params, final MyCallback callback) {
        s_2.a_2 bodyBuilder = new s_2.a_2();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bodyBuilder.a(param.getKey(), param.getValue());
            }
        }
        s_2 formBody = bodyBuilder.c();
        b0_2.a_2 requestBuilder = new b0_2.a_2();
        b0_2 request = requestBuilder.a("Authorization", token).k(formBody).n(url).b();
        client.b(request).v(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(e_2 call, d0_2 response) throws IOException {
                callback.success(response);
            }
        });
    }

    public void get(String url, final MyCallback callback) {
        this.get(url, new HashMap<>(), callback);
    }

}
