// Stand-in for Kongzue DialogV3 (not served by the registry): only the members this app calls.
package com.kongzue.dialog.util;

import android.content.Context;

public class DialogSettings {
    public enum STYLE {
        STYLE_IOS
    }

    public enum THEME {
        LIGHT
    }

    public static boolean DEBUGMODE = true;
    public static boolean isUseBlur = false;
    public static boolean autoShowInputKeyboard = false;
    public static boolean cancelable = true;
    public static STYLE style = STYLE.STYLE_IOS;
    public static THEME theme = THEME.LIGHT;

    public static void init() {
    }

    /** The stand-in draws no RenderScript blur. */
    public static boolean checkRenderscriptSupport(Context context) {
        return false;
    }
}
