/*
 * Shows a centered popup with a scrollable text area filled through TextRenderer, a separate
 * result label and a close button. setContent and setContentFocusUp render the same way and differ
 * only in whether the scroll view ends at the bottom or at the top. Views are bound in onCreate,
 * so setters called before that do nothing.
 */
package com.fentatec.animal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.lxj.xpopup.core.CenterPopupView;
import com.fentatec.animal.R;

import com.fentatec.animal.utils.TextRenderer;
import com.fentatec.animal.utils.ScreenUtils;

public class CustomListAIPopupView extends CenterPopupView {

    public OnCloseClickListener listener;
    public ImageView closeButton;

    public TextView contentText;
    public TextView resultText;
    public NestedScrollView scrollView;

    public interface OnCloseClickListener {
        void onClick(View v);
    }

    public CustomListAIPopupView(@NonNull Context context, OnCloseClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        closeButton = findViewById(R.id.iv_close);
        contentText = findViewById(R.id.tv_content);
        resultText = findViewById(R.id.tv_result);
        scrollView = findViewById(R.id.nestedScrollView);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it can still read the popup's contents; the
                // popup closes even when no listener was given.
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        if (contentText != null) {
            TextRenderer.getInstance(getContext()).render(contentText, content);
            // The scroll is posted rather than run at once so that it happens after the newly
            // rendered text has been laid out; scrolling immediately would use the old content
            // height.
            scrollView.post(this::scrollToBottom);
        }
    }

    public void setContentFocusUp(String content) {
        if (contentText != null) {
            TextRenderer.getInstance(getContext()).render(contentText, content);
            scrollView.post(this::scrollToTop);
        }
    }

    public void setResult(String result) {
        if (resultText != null) {
            resultText.setText(result);
        }
    }

    @NonNull
    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    private void scrollToBottom() {
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    private void scrollToTop() {
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_ai_popup2;
    }

    @Override
    public int getMaxWidth() {
        // The width cap is 90 percent of the screen width, truncated to int, e.g. 1080 px gives
        // 972 px.
        return (int) (ScreenUtils.getScreenWidthCompat(getContext()) * 0.9f);
    }
}
