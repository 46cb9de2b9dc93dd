/*
 * Downloads a URL to a file on OkHttp's background thread. It reports progress, success or failure
 * to the listener on that thread, so a listener must switch threads before touching views. The
 * single instance from get() reuses one OkHttpClient.
 */
package com.fentatec.animal.utils;

import com.fentatec.animal.utils.http.RetrofitManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File download (OkHttp) with progress; the listener is called on the download thread
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * synchronized so two threads calling get() first cannot create two instances.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url      file URL
     * @param saveDir  directory to save in
     * @param fileName file name
     */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(RetrofitManager.url(url)).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx code or a missing body counts as a failure. The response is closed
                // first to release the connection.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onDownloadFailed(new IOException("HTTP " + response.code()));
                    return;
                }
                File dir = new File(saveDir);
                // The result of mkdirs is not checked. If the directory cannot be made, opening
                // the file throws inside the try and reaches onDownloadFailed.
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, fileName);
                byte[] buf = new byte[2048];
                long total = body.contentLength();
                long sum = 0;
                try (InputStream is = body.byteStream(); OutputStream fos = new FileOutputStream(file)) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is reported only when the length is known, since contentLength
                        // is -1 otherwise. The multiply runs in long before the cast, so 1 MB of a
                        // 4 MB file gives 25. The same value may repeat over several chunks.
                        if (total > 0) listener.onDownloading((int) (sum * 100 / total));
                    }
                    fos.flush();
                } catch (IOException e) {
                    listener.onDownloadFailed(e);
                    return;
                }
                // Runs only after try-with-resources has closed both streams, so the file is fully
                // written.
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnDownloadListener {
        /** Download finished */
        void onDownloadSuccess(File file);

        /** Progress 0-100 */
        void onDownloading(int progress);

        /** Download failed */
        void onDownloadFailed(Exception e);
    }
}
