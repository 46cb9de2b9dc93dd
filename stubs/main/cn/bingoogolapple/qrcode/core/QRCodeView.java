// Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, not served by the registry): only the members this app calls.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * There is no camera here: {@link #deliverScan(String)} plays the camera's part. The code it is given goes to the
 * delegate of the view that is scanning with its camera started (at once, or as soon as one is).
 */
public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanResult(String result);

        void onLightChanged(boolean large);
    }

    private static QRCodeView active;
    private static String pendingCode;
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraOn;
    private boolean scanning;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** What a camera would read: handed to the scanning view's delegate on the main thread. */
    public static void deliverScan(String code) {
        pendingCode = code;
        if (active != null) active.deliver();
    }

    private void deliver() {
        if (!cameraOn || !scanning || delegate == null || pendingCode == null) return;
        String code = pendingCode;
        pendingCode = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delegate != null) delegate.onScanResult(code);
        });
    }

    /** Only QR codes are read here, whatever the type. */
    public void setType(BarcodeType barcodeType, Map<?, ?> hintMap) {
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /**
     * This only sets a flag; unlike the library, which opens the device camera, nothing is opened
     * here.
     */
    public void startCamera() {
        cameraOn = true;
        active = this;
        deliver();
    }

    public void stopCamera() {
        cameraOn = false;
    }

    public void closeCamera() {
        cameraOn = false;
    }

    public void startScan() {
        scanning = true;
        active = this;
        deliver();
    }

    public void stopScan() {
        scanning = false;
    }

    public void release() {
        delegate = null;
        if (active == this) active = null;
    }
}
