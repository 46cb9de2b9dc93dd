// Stand-in for Kongzue DialogV3 (not served by the registry): only the members this app calls.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseDialog {
    public boolean isShow;
    protected AppCompatActivity context;
    protected boolean cancelable = DialogSettings.cancelable;
    protected Dialog dialog;

    /**
     * This stub shows a plain Android Dialog at once; DialogV3 shows its dialogs through its own
     * DialogFragment helper.
     */
    protected void showDialog(Dialog newDialog, View content) {
        dialog = newDialog;
        if (content != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(d -> isShow = false);
        dialog.show();
        isShow = true;
    }

    public void doDismiss() {
        if (dialog != null) dialog.dismiss();
        isShow = false;
    }
}
