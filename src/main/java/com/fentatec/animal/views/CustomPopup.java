/*
 * Position popup that shows one message, passed at construction and copied into its label in
 * onCreate, so changing the message field later does not update the label.
 */
package com.fentatec.animal.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.PositionPopupView;
import com.fentatec.animal.R;

public class CustomPopup extends PositionPopupView {

    public String message;

    public CustomPopup(@NonNull Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TextView tvMsg = findViewById(R.id.tv_msg);
        tvMsg.setText(message);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_center_popup;
    }
}
