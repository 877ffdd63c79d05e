// Stand-in for Android-PickerView 4.x (not served): the members this app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/** One wheel over the items given to setPicker; returnData gives the listener the chosen index. */
public class OptionsPickerView<T> extends BasePickerView {
    private NumberPicker wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        wheelRow.removeAllViews();
        wheel = null;
        if (optionsItems == null || optionsItems.isEmpty()) {
            return;
        }
        String[] names = new String[optionsItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(optionsItems.get(i));
        }
        wheel = new NumberPicker(mPickerOptions.context);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setWrapSelectorWheel(mPickerOptions.cyclic);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheelRow.addView(wheel);
    }

    @Override
    public void returnData() {
        if (wheel != null && mPickerOptions.optionsSelectListener != null) {
            // This stub always passes 0 for the second and third options and a null view. The real
            // picker passes each wheel's chosen index and the clicked view.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, (View) null);
        }
    }
}
