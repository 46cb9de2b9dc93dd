// Stand-in for Kongzue DialogV3 (not served by the registry): only the members this app calls.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

/** With no tip text or type set, the tip dialog shows the waiting spinner. */
public class TipDialog extends BaseDialog {
    public static TipDialog build(AppCompatActivity context) {
        TipDialog tipDialog = new TipDialog();
        tipDialog.context = context;
        return tipDialog;
    }

    /** Only the light theme exists here: a white box. */
    public TipDialog setTheme(DialogSettings.THEME theme) {
        return this;
    }

    public TipDialog show() {
        FrameLayout box = new FrameLayout(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(Color.WHITE);
        box.addView(new ProgressBar(context));
        showDialog(new Dialog(context), box);
        return this;
    }
}
