/*
 * Side drawer that collects report search filters: owner first and last name, phone, pet name,
 * species and a start/end date range picked in two date dialogs. The species choice and the picked
 * times are stored in fields as they change, while the text inputs are read only when Done is
 * tapped. submitSearch packs everything into a ReportSearch for the OnSearchListener, and dates go
 * as the displayed yyyy-MM-dd text, not as the stored millis.
 */
package com.fentatec.animal.views;

import com.fentatec.animal.utils.DensityUtil;
import com.fentatec.animal.utils.TimeUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.core.DrawerPopupView;
import com.fentatec.animal.R;
import com.fentatec.animal.models.ReportSearch;

import com.loper7.date_time_picker.dialog.CardDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.fentatec.animal.ui.adapter.TextSpinnerAdapter;
import com.fentatec.animal.utils.ScreenUtils;
import kotlin.Unit;

public class CustomSearchDrawerPopup extends DrawerPopupView {

    public Context context;
    public OnSearchListener listener;

    public CardDatePickerDialog startTimePicker;
    public CardDatePickerDialog endTimePicker;
    public boolean speciesFirstLoad = true;

    /**
     * 0 stands for the "all" row, which is also the value until a row is picked.
     */
    public int selectedSpecies = 0;
    /**
     * Filled in onCreate from arr_species_value, in parallel with arr_species_text, so entry k
     * holds the value of the k-th species text.
     */
    public ArrayList<Integer> speciesValues = new ArrayList<>();

    /**
     * Epoch millis of the picked times; 0 means none was chosen, and the time callbacks skip the
     * range check against an end that is 0.
     */
    public long startTimeMillis = 0;
    public long endTimeMillis = 0;

    public TextView clearButton;
    public TextView doneButton;
    public TextView resetButton;
    public TextView startTimeText;
    public TextView endTimeText;
    public EditText ownerFirstNameInput;
    public EditText ownerLastNameInput;
    public EditText phoneInput;
    public EditText petNameInput;
    public AppCompatSpinner speciesSpinner;

    public TextView ownerFirstNameLabel;
    public TextView ownerLastNameLabel;

    public interface OnSearchListener {
        void onSearch(ReportSearch entity);
    }

    public CustomSearchDrawerPopup(@NonNull Context context, OnSearchListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        clearButton = findViewById(R.id.tv_clear);
        resetButton = findViewById(R.id.tv_reset);
        startTimeText = findViewById(R.id.et_start_time);
        endTimeText = findViewById(R.id.et_end_time);
        ownerFirstNameInput = findViewById(R.id.et_owner_first_name);
        // These labels sit beside the first and last name inputs; when the first name row is
        // hidden, the last name label serves as a single owner-name label.
        ownerFirstNameLabel = findViewById(R.id.textView16);
        ownerLastNameLabel = findViewById(R.id.textView166);

        // English: owner name -> first name + last name; otherwise only one name field (last name input)
        String locale = Locale.getDefault().getLanguage();
        if (locale == "en") {
            ownerFirstNameInput.setVisibility(VISIBLE);
            ownerFirstNameLabel.setVisibility(VISIBLE);
            ownerLastNameLabel.setText(context.getString(R.string.owner_last_name));
        } else {
            ownerLastNameLabel.setText(context.getString(R.string.owner_name));
            ownerFirstNameInput.setVisibility(GONE);
            ownerFirstNameLabel.setVisibility(GONE);
        }

        ownerLastNameInput = findViewById(R.id.et_owner_last_name);
        phoneInput = findViewById(R.id.et_phone);
        petNameInput = findViewById(R.id.et_pet_name);
        speciesSpinner = findViewById(R.id.spinner);
        doneButton = findViewById(R.id.tv_done);

        // spinner
        int[] speciesInt = context.getResources().getIntArray(R.array.arr_species_value);
        for (int x : speciesInt) {
            speciesValues.add(x);
        }

        String[] speciesArr = context.getResources().getStringArray(R.array.arr_species_text);
        List<String> speciesList = new ArrayList<>();
        // Putting "all" first shifts every spinner position one past its speciesValues index; the
        // item-selected listener undoes the shift.
        speciesList.add(context.getString(R.string.all_text));
        Collections.addAll(speciesList, speciesArr);
        TextSpinnerAdapter<String> spinnerAdapter = new TextSpinnerAdapter(context, speciesList);
        speciesSpinner.setDropDownVerticalOffset((int) DensityUtil.dp2px(context, 30));
        speciesSpinner.setAdapter(spinnerAdapter);

        setupListeners();
    }

    /**
     * The null check skips everything until onCreate has bound the views. Setting the spinner to 0
     * lets its callback reset selectedSpecies to 0.
     */
    public void reset() {
        if (petNameInput != null) {
            startTimeText.setText("");
            endTimeText.setText("");
            ownerFirstNameInput.setText("");
            ownerLastNameInput.setText("");
            phoneInput.setText("");
            petNameInput.setText("");
            startTimeMillis = 0;
            endTimeMillis = 0;
            speciesSpinner.setSelection(0);
        }
    }

    /**
     * Dereferences the bound views directly, so it works only after they are found; onCreate calls
     * it last.
     */
    public final void setupListeners() {
        doneButton.setOnClickListener(view -> submitSearch(view));
        clearButton.setOnClickListener(view -> clearTimes(view));
        resetButton.setOnClickListener(view -> clearInputs(view));

        // The start picker's default is yesterday with hour, minute and second set to zero, e.g.
        // opened on the 15th at 14:30 it shows the 14th at 00:00:00.
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DAY_OF_MONTH, -1);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        Date then = instance.getTime();

        // Built once and reused on every tap. Its max time is fixed when it is built, so nothing
        // later than the popup's creation can be picked.
        startTimePicker = new CardDatePickerDialog.Builder(context)
                .setTitle(context.getString(R.string.start_time))
                .setDisplayType(0, 1, 2)
                .showBackNow(false)
                .showDateLabel(false)
                .setDefaultTime(then.getTime())
                .setMaxTime(new Date().getTime())
                .setWrapSelectorWheel(false)
                .setThemeColor(context.getColor(R.color.color_FF6925))
                .setLabelText(context.getString(R.string.year2), context.getString(R.string.month2), context.getString(R.string.day2), "\u65f6", "\u5206", "\u79d2")
                .setOnCancel(context.getString(R.string.cancel), () -> cancelStartPicker())
                .setOnChoose(context.getString(R.string.select_text), time -> onStartTimeSelected(time))
                .build();
        startTimeText.setOnClickListener(view -> showStartPicker(view));

        // Unlike the start picker it is given no default time.
        endTimePicker = new CardDatePickerDialog.Builder(context)
                .setTitle(context.getString(R.string.end_time))
                .showBackNow(false)
                .showDateLabel(false)
                .setMaxTime(new Date().getTime())
                .setDisplayType(0, 1, 2)
                .setWrapSelectorWheel(false)
                .setLabelText(context.getString(R.string.year2), context.getString(R.string.month2), context.getString(R.string.day2), "\u65f6", "\u5206", "\u79d2")
                .setThemeColor(context.getColor(R.color.color_FF6925))
                .setOnCancel(context.getString(R.string.cancel), () -> cancelEndPicker())
                .setOnChoose(context.getString(R.string.select_text), time -> onEndTimeSelected(time))
                .build();
        endTimeText.setOnClickListener(view -> showEndPicker(view));

        speciesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("-----------------> isFirstLoad = " + speciesFirstLoad + ", i = " + i + ", l = " + l);

                // i represent species text, not species value
                if (speciesValues.size() > 0 && i > 0) {
                    selectedSpecies = speciesValues.get(i - 1);
                } else {
                    selectedSpecies = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                System.out.println("-----------------> onNothingSelected");
            }
        });
    }

    /**
     * Typed to return Unit so that it can serve as the picker's Kotlin cancel callback.
     */
    private Unit cancelStartPicker() {
        startTimePicker.dismiss();
        return null;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_search_drawer;
    }

    @Override
    public int getMaxWidth() {
        return ScreenUtils.getScreenWidth(getContext()) - 100;
    }

    private void showStartPicker(View view) {
        startTimePicker.show();
    }

    private Unit cancelEndPicker() {
        endTimePicker.dismiss();
        return null;
    }

    private void showEndPicker(View view) {
        endTimePicker.show();
    }

    private Unit onStartTimeSelected(Long time) {
        // A start later than a chosen end is refused with a centered toast, and the old start
        // stays; an equal time is accepted. The label shows only the date, while startTimeMillis
        // keeps the picked time of day.
        if (endTimeMillis != 0 && endTimeMillis < time) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .show(context.getString(R.string.start_time_gt_end_time));
        } else {
            startTimeMillis = time;
            String startTime = TimeUtils.formatMillis(time, "yyyy-MM-dd");
            startTimeText.setText(startTime);
        }
        return null;
    }

    private Unit onEndTimeSelected(Long time) {
        // Mirrors the start check: an end before a chosen start is refused, and nothing changes.
        if (startTimeMillis != 0 && startTimeMillis > time) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .show(context.getString(R.string.end_time_lt_start_time));
        } else {
            endTimeMillis = time;
            String endTime = TimeUtils.formatMillis(time, "yyyy-MM-dd");
            endTimeText.setText(endTime);
        }
        return null;
    }

    /**
     * Clears only the date range; text inputs and species are kept.
     */
    private void clearTimes(View view) {
        startTimeMillis = 0;
        endTimeMillis = 0;
        startTimeText.setText("");
        endTimeText.setText("");
    }

    /**
     * Clears the four text inputs but not the dates or species, unlike reset(), which clears all
     * of them.
     */
    private void clearInputs(View view) {
        ownerFirstNameInput.setText("");
        ownerLastNameInput.setText("");
        phoneInput.setText("");
        petNameInput.setText("");
    }

    private void submitSearch(View view) {
        // Nothing is built without a listener. The first name is read even when its row is hidden,
        // and unset dates are sent as empty strings.
        if (listener != null) {
            ReportSearch reportSearch = new ReportSearch();
            reportSearch.setPetOwnerFirstname(ownerFirstNameInput.getText().toString());
            reportSearch.setPetOwnerLastname(ownerLastNameInput.getText().toString());
            reportSearch.setPetName(petNameInput.getText().toString());
            reportSearch.setPhone(phoneInput.getText().toString());
            reportSearch.setStartTime(startTimeText.getText().toString());
            reportSearch.setEndTime(endTimeText.getText().toString());
            reportSearch.setSpecies(selectedSpecies);
            listener.onSearch(reportSearch);
        }
    }
}
