// Stand-in for the QR scanner library (com.mticko.qrcode, not served by the registry): only the members this app calls.
package com.mticko.qrcode;

import android.content.Context;
import android.util.AttributeSet;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
