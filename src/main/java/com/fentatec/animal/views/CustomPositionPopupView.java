/*
 * Position popup with a report button that can be swapped for a progress bar. Button clicks go to
 * the listener. setReportEnabled(false) hides the button and shows the progress area, which
 * setProgressBarMaxValue and setProgressBar then drive, and setReportEnabled(true) swaps back.
 */
package com.fentatec.animal.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.PositionPopupView;
import com.fentatec.animal.R;

public class CustomPositionPopupView extends PositionPopupView {

    public OnReportClickListener listener;
    public TextView reportButton;
    public ProgressBar progressBar;
    public LinearLayout progressArea;

    public interface OnReportClickListener {
        void onClick(View v);
    }

    public CustomPositionPopupView(@NonNull Context context, OnReportClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_position_button_popup;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        reportButton = findViewById(R.id.btn_report);
        progressArea = findViewById(R.id.progress_area);
        progressBar = findViewById(R.id.progressbar);

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    public void setReportEnabled(boolean visible) {
        if (visible) {
            // Only reportButton is null-checked, as a sign that onCreate has run; both branches
            // assume progressArea and progressBar were bound along with it.
            if (reportButton != null) {
                progressArea.setVisibility(GONE);
                reportButton.setVisibility(VISIBLE);
            }
        } else {
            if (reportButton != null) {
                reportButton.setVisibility(GONE);
                progressArea.setVisibility(VISIBLE);
                // Restarting the bar at 0 keeps a new run from showing the previous run's fill.
                progressBar.setProgress(0);
            }
        }
    }

    public void setProgressBar(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setProgressBarMaxValue(int value) {
        if (progressBar != null) {
            progressBar.setMax(value);
        }
    }
}
