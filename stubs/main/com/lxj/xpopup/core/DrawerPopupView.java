// Stand-in for XPopup (not served by the registry): only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    int gravity() {
        return Gravity.TOP | (popupInfo.popupPosition == PopupPosition.Left ? Gravity.START : Gravity.END);
    }

    @Override
    int defaultHeight() {
        return LayoutParams.MATCH_PARENT;
    }
}
