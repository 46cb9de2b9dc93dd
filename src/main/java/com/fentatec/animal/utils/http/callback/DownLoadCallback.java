package com.fentatec.animal.utils.http.callback;

/**
 * Download into folder/fileName (callbacks on the main thread).
 */
public abstract class DownLoadCallback {

    public final String folder;
    public final String fileName;

    public DownLoadCallback(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    public void onStart() {
    }

    /** percent 0-100, current and total in bytes */
    public void progress(int percent, float current, float total) {
    }

    public abstract void onFinish(String path);

    public abstract void onFailure(String msg);
}
