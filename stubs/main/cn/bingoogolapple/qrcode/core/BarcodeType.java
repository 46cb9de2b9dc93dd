// Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, not served by the registry): only the members this app calls.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ONLY_QR_CODE
}
