// Stand-in for loper7 DateTimePicker (not served by the registry): only the members this app calls.
package com.loper7.date_time_picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** A dialog with a title, a plain DatePicker and cancel / choose buttons; choose hands the picked millis on. */
public class CardDatePickerDialog extends Dialog {
    private final Builder builder;
    private final DatePicker datePicker;

    /**
     * This stub builds a plain centred Dialog with an Android DatePicker, whereas loper7's
     * CardDatePickerDialog is a bottom sheet with wheel pickers that can also show time fields.
     */
    CardDatePickerDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        datePicker = new DatePicker(context);
        if (builder.maxTime > 0) datePicker.setMaxDate(builder.maxTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(builder.defaultTime > 0 ? builder.defaultTime : System.currentTimeMillis());
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        root.addView(datePicker);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText(builder.cancelText);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(v -> {
            if (builder.onCancel != null) builder.onCancel.invoke();
            dismiss();
        });
        TextView choose = new TextView(context);
        choose.setText(builder.chooseText);
        choose.setPadding(padding, padding, padding, padding);
        if (builder.themeColor != 0) choose.setTextColor(builder.themeColor);
        choose.setOnClickListener(v -> {
            if (builder.onChoose != null) builder.onChoose.invoke(getSelectedMillis());
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(choose);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Only the date changes. The hour, minute and second come from the default time, or from now
     * when none is set, so picking 5 March with a default at 14:30 gives 5 March 14:30.
     */
    private long getSelectedMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(builder.defaultTime > 0 ? builder.defaultTime : System.currentTimeMillis());
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    public static class Builder {
        private final Context context;
        String title = "";
        String cancelText = "";
        String chooseText = "";
        long defaultTime;
        long maxTime;
        int themeColor;
        Function0<Unit> onCancel;
        Function1<Long, Unit> onChoose;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String value) {
            title = value;
            return this;
        }

        /** The plain DatePicker shows year, month and day and has no wheels, labels or back-to-now button: setDisplayType, showBackNow, showDateLabel, setWrapSelectorWheel and setLabelText are no-ops. */
        public Builder setDisplayType(int... types) {
            return this;
        }

        public Builder showBackNow(boolean b) {
            return this;
        }

        public Builder showDateLabel(boolean b) {
            return this;
        }

        public Builder setDefaultTime(long millisecond) {
            defaultTime = millisecond;
            return this;
        }

        public Builder setMaxTime(long millisecond) {
            maxTime = millisecond;
            return this;
        }

        public Builder setWrapSelectorWheel(boolean wrapSelector) {
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setLabelText(String year, String month, String day, String hour, String min, String second) {
            return this;
        }

        public Builder setOnCancel(String text, Function0<Unit> listener) {
            cancelText = text;
            onCancel = listener;
            return this;
        }

        public Builder setOnChoose(String text, Function1<Long, Unit> listener) {
            chooseText = text;
            onChoose = listener;
            return this;
        }

        public CardDatePickerDialog build() {
            return new CardDatePickerDialog(context, this);
        }
    }
}
