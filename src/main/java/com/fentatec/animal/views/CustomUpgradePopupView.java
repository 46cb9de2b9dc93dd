/*
 * Centered upgrade prompt whose upgrade and cancel buttons give way to a progress bar and percent
 * label once the upgrade starts. Tapping upgrade swaps in the progress area and then notifies the
 * listener. The owner sets the text through setContent and setVersionNo and reports progress
 * through setProgressBarMaxValue and setProgressBar. Views are bound in onCreate, so setters
 * called earlier do nothing.
 */
package com.fentatec.animal.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lxj.xpopup.core.CenterPopupView;
import com.fentatec.animal.R;

public class CustomUpgradePopupView extends CenterPopupView {

    public OnUpgradeClickListener listener;
    public TextView upgradeButton;
    public TextView cancelButton;

    public ConstraintLayout buttonArea;
    public LinearLayout progressArea;
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView contentText;
    public TextView versionText;

    public interface OnUpgradeClickListener {
        void onClick(View v);
    }

    public CustomUpgradePopupView(@NonNull Context context, OnUpgradeClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_upgrade_popup;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upgradeButton = findViewById(R.id.tv_upgrade);
        cancelButton = findViewById(R.id.tv_cancel);
        buttonArea = findViewById(R.id.btn_area);
        progressText = findViewById(R.id.tv_progress);
        contentText = findViewById(R.id.tv_content);
        versionText = findViewById(R.id.tv_version);
        progressArea = findViewById(R.id.progress_area);
        progressBar = findViewById(R.id.progressbar);

        // click
        upgradeButton.setOnClickListener(view -> onUpgradeClicked(view));
        // Cancel only dismisses; the listener is not told.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Exactly one of the two areas is shown; the null check on buttonArea stands for "onCreate has
     * run", and progressArea is assumed bound along with it.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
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

    public void setContent(String content) {
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    public void setProgressBar(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // The label is the raw progress followed by a percent sign, e.g. 42 gives "42%",
            // whatever the bar's max is, so it reads as a true percentage only when the max is
            // 100.
            progressText.setText(String.format("%d%%", progress));
        }
    }

    public void setProgressBarMaxValue(int value) {
        if (progressBar != null) {
            progressBar.setMax(value);
        }
    }

    public void setVersionNo(String versionNo) {
        if (versionText != null) {
            versionText.setText(versionNo);
        }
    }

    private void onUpgradeClicked(View view) {
        // With no listener the tap does nothing, not even the switch to progress; with one, the
        // progress area is shown before the listener runs.
        if (listener != null) {
            CustomUpgradePopupView.this.setProgressVisible(true);
            listener.onClick(view);
        }
    }
}
