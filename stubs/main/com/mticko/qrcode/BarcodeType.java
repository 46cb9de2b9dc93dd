// Stand-in for the QR scanner library (com.mticko.qrcode, not served by the registry): only the members this app calls.
package com.mticko.qrcode;

public enum BarcodeType {
    ONLY_QR_CODE
}
