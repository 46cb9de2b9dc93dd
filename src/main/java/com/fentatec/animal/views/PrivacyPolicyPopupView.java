/*
 * Shows a centred popup with the privacy policy text and two buttons, built on the XPopup
 * library's CenterPopupView. Once the library has inflated the layout named by getImplLayoutId,
 * onCreate looks up the views, wires the agree and cancel buttons to the listener, and builds the
 * text. The text joins seven string resources; parts 2, 4 and 6 become clickable links that report
 * 1, 2 and 3 through onPolicyLinkClick. Every callback checks the listener for null first.
 */
package com.fentatec.animal.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lxj.xpopup.core.CenterPopupView;
import com.fentatec.animal.R;

public class PrivacyPolicyPopupView extends CenterPopupView {
    public Context context;

    public ConstraintLayout buttonArea;
    public TextView agreeButton;
    public TextView cancelButton;
    public TextView contentView;


    public PrivacyPolicyListener listener;

    public PrivacyPolicyPopupView(Context context, PrivacyPolicyListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.privacy_policy_popup;
    }

    /**
     * The view lookups only work here, after the library has inflated the layout.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.agreeButton = this.findViewById(R.id.tv_upgrade);
        this.cancelButton = this.findViewById(R.id.tv_cancel);
        this.contentView = this.findViewById(R.id.tv_content);
        this.buttonArea = this.findViewById(R.id.btn_area);

        this.agreeButton.setOnClickListener(this::dispatchAgreeClick);
        this.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrivacyPolicyPopupView.this.listener != null)
                    PrivacyPolicyPopupView.this.listener.onDisagree(v);
            }
        });

        setTextContent(this.contentView);
    }

    /**
     * Forwards agree clicks; with no listener the click does nothing.
     */
    private void dispatchAgreeClick(View v) {
        if (this.listener != null) this.listener.onAgree(v);
    }

    /**
     * Span offsets are computed from the lengths of the joined parts, so the order of the appends
     * must match the offset arithmetic below.
     */
    private void setTextContent(TextView contentView) {
        String privacy_policy_1 = this.context.getString(R.string.privacy_policy_1);
        String privacy_policy_2 = this.context.getString(R.string.privacy_policy_2);
        String privacy_policy_3 = this.context.getString(R.string.privacy_policy_3);
        String privacy_policy_4 = this.context.getString(R.string.privacy_policy_4);
        String privacy_policy_5 = this.context.getString(R.string.privacy_policy_5);
        String privacy_policy_6 = this.context.getString(R.string.privacy_policy_6);
        String privacy_policy_7 = this.context.getString(R.string.privacy_policy_7);

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(privacy_policy_1);
        str.append(privacy_policy_2);
        str.append(privacy_policy_3);
        str.append(privacy_policy_4);
        str.append(privacy_policy_5);
        str.append(privacy_policy_6);
        str.append(privacy_policy_7);

        // The first link starts right after part 1 and covers part 2.
        int index = (privacy_policy_1).length();

        String strSpan = privacy_policy_2;
        // The same span object is attached three times, and SpannableStringBuilder moves an
        // attached span when it is set again, so this colour span ends up only on the last range;
        // each link also colours itself in updateDrawState.
        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(context.getColor(R.color.colorPrimary));

        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onPolicyLinkClick(1);
                }
            }

            //링크 색상은 colorPrimary, 배경은 투명, 밑줄 없음
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.linkColor = context.getColor(R.color.colorPrimary);
                ds.setColor(context.getColor(R.color.colorPrimary));
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(false);
            }
        };
        str.setSpan(myClickableSpan, index, index + strSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(fcsBlue, index, index + strSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Skip the link just placed and the plain part 3 to reach part 4: with lengths 10, 6 and
        // 20 the first link spans 10 to 16 and the second starts at 36.
        index += strSpan.length() + privacy_policy_3.length();
        strSpan = privacy_policy_4;

        myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onPolicyLinkClick(2);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.linkColor = context.getColor(R.color.colorPrimary);
                ds.setColor(context.getColor(R.color.colorPrimary));
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(false);
            }
        };
        str.setSpan(myClickableSpan, index, index + strSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(fcsBlue, index, index + strSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The same step moves past parts 4 and 5 to the start of part 6.
        index += strSpan.length() + privacy_policy_5.length();
        strSpan = privacy_policy_6;

        myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onPolicyLinkClick(3);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.linkColor = context.getColor(R.color.colorPrimary);
                ds.setColor(context.getColor(R.color.colorPrimary));
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(false);
            }
        };
        str.setSpan(myClickableSpan, index, index + strSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(fcsBlue, index, index + strSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
        // show but do not react.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(str);
    }


    /**
     * onPolicyLinkClick gets 1, 2 or 3 for the links over string parts 2, 4 and 6.
     */
    public interface PrivacyPolicyListener {
        public void onAgree(View v);
        public void onPolicyLinkClick(int index);
        public void onDisagree(View v);
    }


}
