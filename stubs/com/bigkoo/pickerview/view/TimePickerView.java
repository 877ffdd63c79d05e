// Stand-in for Android-PickerView 4.x (not served): the members this app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Wheels for the fields chosen by setType (year, month, day, hour, minute, second), limited to
 * the setRangDate years and starting at setDate. returnData gives the listener the chosen date,
 * kept within the range; fields with no wheel keep the values of the start date.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        int minYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int maxYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        // Only the year wheel follows setRangDate here. The real picker also limits the months and
        // days at the ends of the range. This stub only pulls an out-of-range choice back to
        // startDate or endDate in returnData.
        int[][] ranges = {{minYear, maxYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            if (i >= options.type.length || !options.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheel.setValue(Math.max(ranges[i][0], Math.min(ranges[i][1], value)));
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i] = wheel;
            wheelRow.addView(wheel);
            TextView label = new TextView(options.context);
            label.setText(i < options.labels.length ? options.labels[i] : "");
            wheelRow.addView(label);
        }
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        if (wheels[0] != null) {
            wheels[0].setOnValueChangedListener(monthChanged);
        }
        if (wheels[1] != null) {
            wheels[1].setOnValueChangedListener(monthChanged);
        }
        fitDays();
    }

    private Calendar base() {
        Calendar base = (Calendar) (mPickerOptions.date != null ? mPickerOptions.date : Calendar.getInstance()).clone();
        if (wheels[0] != null) {
            base.set(Calendar.DAY_OF_MONTH, 1);
            base.set(Calendar.YEAR, wheels[0].getValue());
        }
        if (wheels[1] != null) {
            base.set(Calendar.DAY_OF_MONTH, 1);
            base.set(Calendar.MONTH, wheels[1].getValue() - 1);
        }
        return base;
    }

    private void fitDays() {
        if (wheels[2] != null) {
            wheels[2].setMaxValue(base().getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void returnData() {
        Calendar chosen = base();
        int day = (mPickerOptions.date != null ? mPickerOptions.date : Calendar.getInstance()).get(Calendar.DAY_OF_MONTH);
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 2; i < 6; i++) {
            if (wheels[i] != null) {
                chosen.set(FIELDS[i], wheels[i].getValue());
            }
        }
        if (mPickerOptions.startDate != null && chosen.before(mPickerOptions.startDate)) {
            chosen = (Calendar) mPickerOptions.startDate.clone();
        }
        if (mPickerOptions.endDate != null && chosen.after(mPickerOptions.endDate)) {
            chosen = (Calendar) mPickerOptions.endDate.clone();
        }
        if (mPickerOptions.timeSelectListener != null) {
            // This stub passes a null view, where the real picker passes the view that was
            // clicked.
            mPickerOptions.timeSelectListener.onTimeSelect(chosen.getTime(), (View) null);
        }
    }
}
