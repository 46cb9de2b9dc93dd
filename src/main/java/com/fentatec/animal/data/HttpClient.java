/*
 * Sends asynchronous HTTP GET and form-encoded POST requests through one shared OkHttp client and
 * passes each outcome to a MyCallback. getInstance lazily creates the single instance. Its cookie
 * jar stores cookies in SharedPreferences, so a server session carries across calls and app
 * restarts. The get methods turn a parameter map into a percent-encoded query string. The post
 * methods put the map into a form body, and one of them also sends an Authorization header. Every
 * request is enqueued, and its result is forwarded unchanged to the caller's callback.
 */
package com.fentatec.animal.data;

import android.content.Context;
import android.net.Uri;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    private OkHttpClient client;
    private static HttpClient mClient = null;
    private Context context;

    /**
     * Callbacks run on OkHttp's background dispatcher threads, not the main thread. success
     * receives every completed HTTP exchange, including error status codes, and the callee owns
     * reading and closing the response body. failed receives only transport errors, such as
     * timeouts or lost connections.
     */
    public interface MyCallback {
        void success(Response response) throws IOException;
        void failed(IOException e);
    }

    private HttpClient(Context context) {
        this.context = context;
        client = new OkHttpClient.Builder()
                .cookieJar(new PersistentCookieJar(
                        new SetCookieCache(),
                        new SharedPrefsCookiePersistor(this.context))
                ).followRedirects(true).followSslRedirects(true)
                .build();
    }

    /**
     * The Context passed on the first call is kept for the life of the process; later calls return
     * that same instance and ignore their argument.
     */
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
                sb.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue())).append('&');
            }
            // Drops the trailing '&' left by the loop.
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        Request.Builder requestBuilder;
        requestBuilder = new Request.Builder().url(url);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.success(response);
            }
        });
    }

    public void post(String url, HashMap<String, String> paramsList, final MyCallback callback) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (!paramsList.isEmpty()) {
            for (Map.Entry<String, String> param : paramsList.entrySet()) {
                bodyBuilder.add(param.getKey(), param.getValue());
            }
        }
        FormBody formBody = bodyBuilder.build();
        Request request = new Request.Builder().post(formBody).url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.success(response);
            }
        });
    }
    /**
     * Unlike the other post, params may be null, which gives an empty form body. token becomes the
     * whole Authorization header value, so any scheme prefix must already be part of it.
     */
    public void post(String url, String token, HashMap<String, String> params, final MyCallback callback) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bodyBuilder.add(param.getKey(), param.getValue());
            }
        }
        FormBody formBody = bodyBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.addHeader("Authorization", token).post(formBody).url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.success(response);
            }
        });
    }

    /**
     * An empty map skips the query-string step, so the URL is requested exactly as given.
     */
    public void get(String url, final MyCallback callback) {
        this.get(url, new HashMap<>(), callback);
    }

}
