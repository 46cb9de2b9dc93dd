// Stand-in for Kongzue DialogV3 (not served by the registry): only the members this app calls.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private int layoutResId;
    private OnBindView onBindView;
    private RelativeLayout.LayoutParams customLayoutParams;

    public static CustomDialog build(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        CustomDialog customDialog = new CustomDialog();
        customDialog.context = context;
        customDialog.layoutResId = layoutResId;
        customDialog.onBindView = onBindView;
        return customDialog;
    }

    public CustomDialog setCustomLayoutParams(RelativeLayout.LayoutParams customLayoutParams) {
        this.customLayoutParams = customLayoutParams;
        return this;
    }

    public CustomDialog setCancelable(boolean enable) {
        cancelable = enable;
        if (dialog != null) dialog.setCancelable(enable);
        return this;
    }

    public CustomDialog show() {
        RelativeLayout root = new RelativeLayout(context);
        View view = LayoutInflater.from(context).inflate(layoutResId, root, false);
        RelativeLayout.LayoutParams params = customLayoutParams != null ? customLayoutParams
                : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This stub always centres the view and writes that rule into any params set through
        // setCustomLayoutParams; it has no top or bottom alignment, which Kongzue's CustomDialog
        // offers through setAlign.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(view, params);
        if (onBindView != null) onBindView.onBind(this, view);
        showDialog(new Dialog(context), root);
        return this;
    }
}
