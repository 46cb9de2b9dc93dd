// Stand-in for XPopup (not served by the registry): only the members this app calls.
package com.lxj.xpopup.core;

import android.graphics.Color;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean hasShadowBg = true;
    public int shadowBgColor = Color.parseColor("#7F000000");
    public boolean isCenterHorizontal;
    public boolean isClickThrough;
    public boolean isDestroyOnDismiss;
    public boolean isRequestFocus = true;
    public Boolean isMoveUpToKeyboard = true;
    public int maxWidth;
    public int popupWidth;
    public int popupHeight;
    public int offsetX;
    public int offsetY;
    public PopupAnimation popupAnimation;
    public PopupPosition popupPosition;
    public XPopupCallback xPopupCallback;
}
