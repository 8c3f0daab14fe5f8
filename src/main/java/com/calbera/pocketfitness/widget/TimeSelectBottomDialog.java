/*
 * Shows a bottom dialog for picking an hour and a quarter-hour minute, with a switch that turns
 * the time on or off. newInstance puts the starting values in the fragment arguments. onCreateView
 * reads them back, fills the two LoopView pickers from static label lists, and sets how the
 * pickers look from the switch state. Toggling the switch calls updatePickers to reset and enable
 * or disable the pickers. Pressing OK turns the picked positions back into numbers and sends them
 * to the listener with a flag that says whether anything differs from the starting values.
 */
package com.calbera.pocketfitness.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.widget.switchbutton.SwitchButton;
import com.calbera.pocketfitness.widget.timepicker.LoopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出dialog，时间选择框
 */
public class TimeSelectBottomDialog extends DialogFragment implements View.OnClickListener {

    private LoopView hourPicker;
    private LoopView minutePicker;
    private TextView cancelView;
    private TextView okView;
    private SwitchButton switchButton;

    private static final String KEY_SWITCH_ON = "KEY_SELECTED_SWITCH_ON";
    private static final String KEY_HOUR = "KEY_SELECTED_TIME_HOUR";
    private static final String KEY_MINUTE = "KEY_SELECTED_TIME_MINUTE";

    /**
     * These are the starting values read from the arguments, and onClick compares the final picker
     * values against them to set the changed flag.
     */
    private int selectedHour;
    private int selectedMinute;
    private boolean switchOn;

    /**
     * The hour labels run "00" to "23", so index i holds the padded form of i; an hour can be used
     * directly as a picker position, and a picked position parses back to that hour.
     */
    private static List<String> hourList = new ArrayList<>();
    /**
     * Only quarter-hour minutes can be picked, so findMinuteIndex sends any other minute to
     * position 0.
     */
    private static List<String> minuteList;

    private OnTimeSelectedListener listener;

    static {
        for (int i= 0 ; i < 24; i ++) {
            String zeroText = "";
            // Pads one-digit hours, so 7 becomes "07".
            if (i < 10) zeroText = "0";
            hourList.add(zeroText +i);
        }
        minuteList = new ArrayList<>();
        minuteList.add("00");
        minuteList.add("15");
        minuteList.add("30");
        minuteList.add("45");
    }

    /**
     * The values go into the arguments bundle, which the fragment manager keeps when it recreates
     * the dialog.
     */
    public static TimeSelectBottomDialog newInstance(int hour, int minute, boolean switchOn) {
        TimeSelectBottomDialog dialog = new TimeSelectBottomDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hour);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_SWITCH_ON, switchOn);

        dialog.setArguments(args);
        return dialog;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WKDialogWithDimTheme);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.sharepanel_dialog_animation;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_time_select, container, false);
        // Arguments must be read before the pickers are set up, because the switch state decides
        // their starting positions and colour.
        readArguments();
        hourPicker = v.findViewById(R.id.time_select_picker_hour);
        minutePicker = v.findViewById(R.id.time_select_picker_minute);
        cancelView = v.findViewById(R.id.time_select_cancel);
        okView = v.findViewById(R.id.time_select_ok);
        switchButton = v.findViewById(R.id.time_select_switchbutton);

        hourPicker.setDataList(hourList);
        minutePicker.setDataList(minuteList);
        // With the switch on, the stored time is shown; for example hour 7 and minute 30 give hour
        // position 7 and minute position 2.
        if (switchOn) {
            hourPicker.setInitPosition(selectedHour);
            minutePicker.setInitPosition(findMinuteIndex(selectedMinute));
            switchButton.setChecked(switchOn);
            hourPicker.setSelectedTextColor(getResources().getColor(R.color.text_color_dark));
            minutePicker.setSelectedTextColor(getResources().getColor(R.color.text_color_dark));
        } else {
            // With the switch off, both pickers are reset to 00:00 and disabled.
            updatePickers(false);
        }

        switchButton.setOnCheckedChangeListener(checkedListener);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        return v;
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updatePickers(isChecked);
        }
    };

    /**
     * Turning on always resets to 19:00 (hour position 19, minute position 0) rather than
     * restoring the stored time. Turning off resets to 00:00 and disables both pickers. The colour
     * of the selected text shows which state is active.
     */
    private void updatePickers(boolean enable) {
        if (enable) {
            hourPicker.setEnabled(true);
            minutePicker.setEnabled(true);
            hourPicker.setInitPosition(19);
            minutePicker.setInitPosition(0);
            hourPicker.setSelectedTextColor(getResources().getColor(R.color.text_color_dark));
            minutePicker.setSelectedTextColor(getResources().getColor(R.color.text_color_dark));
        } else {
            hourPicker.setInitPosition(0);
            minutePicker.setInitPosition(0);
            hourPicker.setEnabled(false);
            minutePicker.setEnabled(false);
            hourPicker.setSelectedTextColor(getResources().getColor(R.color.text_dark_color));
            minutePicker.setSelectedTextColor(getResources().getColor(R.color.text_dark_color));
        }
    }

    /**
     * Searches the four minute labels in order, parsing each one; 45 returns 3, while 20 matches
     * none and returns 0, which is "00".
     */
    public int findMinuteIndex(int minute) {
        for (int i = 0; i < minuteList.size(); i++) {
            if (Integer.valueOf(minuteList.get(i)) == minute) {
                return i;
            }
        }
        return 0;
    }

    private void readArguments() {
        Bundle args = getArguments();

        if (args != null) {
            // The defaults apply only when a key is missing; with no bundle at all the fields stay
            // 0, 0 and false.
            selectedHour = args.getInt(KEY_HOUR, 10);
            selectedMinute = args.getInt(KEY_MINUTE, 00);
            switchOn = args.getBoolean(KEY_SWITCH_ON, true);
        }
    }

    /**
     * Returns this so the call can follow newInstance in a chain; the listener is a plain field
     * and is not stored in the arguments.
     */
    public TimeSelectBottomDialog setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only OK reports a result; cancel skips the listener and goes straight to dismissal.
        if (id == R.id.time_select_ok) {
            if (listener != null) {
                int hourIndex = hourPicker.getSelectedItem();
                int selectedHourNew = Integer.parseInt(hourList.get(hourIndex));
                int minuteIndex = minutePicker.getSelectedItem();
                int selectedMinuteNew = Integer.parseInt(minuteList.get(minuteIndex));
                boolean switchOnNew = switchButton.isChecked();
                // changed is true if the hour, minute or switch differs from the starting values;
                // for example, opened at 10:00 on and picked 10:15 on gives true.
                boolean valueChanged = selectedHourNew != selectedHour || selectedMinuteNew != selectedMinute
                                        || switchOnNew != switchOn;
                listener.onTimeSelected(valueChanged, selectedHourNew, selectedMinuteNew, switchOnNew);
            }
        }

        // Either button closes the dialog; dismissAllowingStateLoss does not throw if the fragment
        // state has already been saved.
        dismissAllowingStateLoss();
    }

    /**
     * Gets the chosen hour and minute (0 to 23, and 0/15/30/45), the switch state, and whether any
     * of them changed.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(boolean changed, int hour, int minute, boolean switchOn);
    }
}
