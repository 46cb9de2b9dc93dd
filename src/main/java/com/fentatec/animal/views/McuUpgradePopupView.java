/*
 * Centered XPopup dialog for an upgrade prompt. onCreate binds the layout's views and buttons. The
 * upgrade button swaps the button row for a progress area before calling the listener, and cancel
 * calls the listener and then dismisses. The setters fill in text and progress and do nothing
 * until onCreate has bound the views.
 */
package com.fentatec.animal.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lxj.xpopup.core.CenterPopupView;
import com.fentatec.animal.R;

public class McuUpgradePopupView extends CenterPopupView {
    public UpgradeListener listener;

    public TextView progressText, contentView, versionView, updateTipView, progressTipView, upgradeButton, cancelButton;
    public LinearLayout progressArea;
    public ProgressBar progressBar;
    public ConstraintLayout buttonArea;

    /**
     * Without a listener the click does nothing and the buttons stay visible.
     */
    private void handleUpgradeClick(View view) {
        if (listener != null) {
            switchProgressVisibility(true);
            listener.onUpgrade(view);
        }
    }

    public McuUpgradePopupView(Context context, UpgradeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.mcu_upgrade_popup;
    }

    @Override
    public void onCreate() { //可以在onCreate方法中绑定依赖属性
        super.onCreate();
        upgradeButton = findViewById(R.id.tv_upgrade);
        cancelButton = findViewById(R.id.tv_cancel);
        buttonArea = findViewById(R.id.btn_area);
        progressText = findViewById(R.id.tv_progress);

        contentView = findViewById(R.id.tv_content);
        versionView = findViewById(R.id.tv_version);
        updateTipView = findViewById(R.id.tv_update_tip);
        progressTipView = findViewById(R.id.tv_msg);

        progressArea = findViewById(R.id.progress_area);
        progressBar = findViewById(R.id.progressbar);
        upgradeButton.setOnClickListener(view -> handleUpgradeClick(view));
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel(view);
                }
                // Dismisses even when no listener is set.
                McuUpgradePopupView.this.dismiss();
            }
        });
    }

    /**
     * Only buttonArea is null-checked; both views are bound together in onCreate, so before
     * onCreate this does nothing.
     */
    public void switchProgressVisibility(boolean show) {
        if (show) {
            if (buttonArea != null) {
                buttonArea.setVisibility(GONE);
                progressArea.setVisibility(VISIBLE);
            }
        } else {
            if (buttonArea != null) {
                progressArea.setVisibility(GONE);
                buttonArea.setVisibility(VISIBLE);
            }
        }
    }

    public void setContent(String message) {
        if (contentView != null) {
            contentView.setText(message);
        }
    }

    /**
     * ProgressBar clamps progress to this max, so set it before reporting progress.
     */
    public void setProgressBarMaxValue(int value) {
        if (progressBar != null) {
            progressBar.setMax(value);
        }
    }

    /**
     * The text shows the raw value with a percent sign whatever the bar's max is; e.g. max 200 and
     * value 50 show 50%.
     */
    public void setProgressBar(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            progressText.setText(String.format("%d%%", value));
        }
    }

    public void setUpdateTip(String message) {
        if (updateTipView != null) {
            updateTipView.setText(message);
        }
    }

    public void setProgressTip(String message) {
        if (progressTipView != null) {
            progressTipView.setText(message);
        }
    }

    public void setVersionNo(String message) {
        if (versionView != null) {
            // Prefixes the message with the new_version string resource.
            String text = this.getContext().getResources().getString(R.string.new_version) + message;
            versionView.setText(text);
        }
    }

    public interface UpgradeListener {
        void onUpgrade(View view);

        void onCancel(View view);
    }
}
