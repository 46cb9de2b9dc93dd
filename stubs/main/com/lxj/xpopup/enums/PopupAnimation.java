// Stand-in for XPopup (not served by the registry): only the members this app calls.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter
}
