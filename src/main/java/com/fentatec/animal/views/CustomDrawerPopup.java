/*
 * Builds a side drawer of device video settings: an off item, a video row, an audio switch kept in
 * shared preferences, and two spinners for the mv and speed choices, filled from string array
 * resources. Clicks and spinner picks go to the VideoSettingsListener given at construction, and
 * the owner writes the time-length and version labels through setters. Views are bound only in
 * onCreate, so each setter checks its field for null and does nothing if called earlier.
 */
package com.fentatec.animal.views;

import com.fentatec.animal.utils.DensityUtil;
import com.fentatec.animal.utils.SpUtils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lxj.xpopup.core.DrawerPopupView;
import com.fentatec.animal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fentatec.animal.ui.adapter.TextSpinnerAdapter;
import com.fentatec.animal.utils.DeviceStatusManager;
import com.fentatec.animal.utils.ScreenUtils;

public class CustomDrawerPopup extends DrawerPopupView {
    public Context context;
    public TextView tvTimeLen, tvVersion;
    public ConstraintLayout clVideo;
    public AppCompatSpinner spinnerMv, spinnerSpeed;
    public SwitchCompat audioSwitch;

    /**
     * The selection methods get the spinner's position i and row id l unchanged, so i indexes the
     * arr_mv or arr_speed resource array.
     */
    public interface VideoSettingsListener {
        void onSpeedSelected(View view, int i, long l);
        void onOffClicked(View view);
        void onVideoClicked();
        void onMvSelected(View view, int i, long l);
    }


    /**
     * May be null; every forwarding site checks it, so without a listener only the audio switch
     * has any effect.
     */
    public VideoSettingsListener listener;

    public CustomDrawerPopup(@NonNull Context context, VideoSettingsListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tvTimeLen = findViewById(R.id.tv_time_len);
        tvVersion = findViewById(R.id.tv_version);
        clVideo = findViewById(R.id.cl_video);
        spinnerMv = findViewById(R.id.spinner);
        spinnerSpeed = findViewById(R.id.spinner_speed);
        audioSwitch = findViewById(R.id.sc_audio);

        TextView tvOff = findViewById(R.id.tv_off);
        tvOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onOffClicked(v);
                }
            }
        });

        clVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onVideoClicked();
                }
            }
        });

        // The switch starts from the stored KEY_AUDIO_SWITCH value, or false when nothing is
        // stored. Each click writes the new checked state back under the same key, so the setting
        // lasts across popups without involving the listener.
        audioSwitch.setChecked(SpUtils.getBoolean("KEY_AUDIO_SWITCH", false));
        audioSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.putBoolean("KEY_AUDIO_SWITCH", audioSwitch.isChecked());
            }
        });


        // load mv list
        String[] arr = context.getResources().getStringArray(R.array.arr_mv);
        String[] arraySpeed = context.getResources().getStringArray(R.array.arr_speed);

        List<String> strings = new ArrayList<>();
        List<String> speedList = new ArrayList<>();
        Collections.addAll(strings, arr);
        Collections.addAll(speedList, arraySpeed);

        TextSpinnerAdapter<String> spinnerAdapter = new TextSpinnerAdapter(context, strings);
        TextSpinnerAdapter<String> speedAdapter = new TextSpinnerAdapter(context, speedList);
        spinnerMv.setAdapter(spinnerAdapter);
        spinnerSpeed.setAdapter(speedAdapter);
        // Shifts each dropdown 10 dp to the right, converted to pixels for the screen density.
        spinnerMv.setDropDownHorizontalOffset((int) DensityUtil.dp2px(context, 10));
        spinnerSpeed.setDropDownHorizontalOffset((int) DensityUtil.dp2px(context, 10));
        spinnerMv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("-----------------> isFirstLoad = " + mvFirstLoad + ", i = " + i + ", l = " + l);
                // The first callback after setup reports the initial selection restored below, not
                // a user pick. While mvFirstLoad is true nothing is forwarded; the flag is then
                // cleared, so later picks reach onMvSelected.
                if(listener != null && !mvFirstLoad) {
                    listener.onMvSelected(view, i, l);
                }
                mvFirstLoad = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                System.out.println("-----------------> onNothingSelected");
            }
        });
        spinnerSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("-----------------> isSpeedFirstLoad = " + speedFirstLoad + ", i = " + i + ", l = " + l);
                // Same one-shot suppression as the mv spinner, with its own flag so the two
                // spinners' first callbacks are tracked apart.
                if(listener != null && !speedFirstLoad) {
                    listener.onSpeedSelected(view, i, l);
                }
                speedFirstLoad = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                System.out.println("-----------------> onNothingSelected");
            }
        });

        // Restores the last choices from DeviceStatusManager; these are the selections whose first
        // callbacks are suppressed above.
        spinnerMv.setSelection(DeviceStatusManager.mvIndex);
        spinnerSpeed.setSelection(DeviceStatusManager.speedIndex);
    }

    /**
     * Once the first-load flag is cleared, a changed index here also fires onItemSelected and so
     * reaches listener.onMvSelected.
     */
    public void setSelectMvIndex(int selectMvIndex) {
        if(spinnerMv != null) {
            spinnerMv.setSelection(selectMvIndex);
        }
    }

    public void setSelectSpeedIndex(int selectSpeedIndex) {
        if(spinnerSpeed != null) {
            spinnerSpeed.setSelection(selectSpeedIndex);
        }
    }

    public void setTvTimeLen(String timeLen) {
        if(tvTimeLen != null) {
            tvTimeLen.setText(timeLen);
        }
    }

    public void setVersion(String version) {
        if(tvVersion != null) {
            // Inserts the given text into the device_version format string.
            tvVersion.setText(String.format(context.getString(R.string.device_version), version));
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_menu_drawer;
    }

    @Override
    public int getMaxWidth() {
        // Caps the drawer at the screen width minus 100 px, e.g. 980 px on a 1080 px wide screen.
        return ScreenUtils.getScreenWidth(getContext()) - 100;
    }

    /**
     * Each flag is cleared by its spinner's first item-selected callback and is never set back to
     * true by this class.
     */
    public boolean mvFirstLoad = true;
    public boolean speedFirstLoad = true;
}
