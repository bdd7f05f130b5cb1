// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), not served by Maven
// Central: one to three linked wheel columns; turning a column refills the columns after it from
// the lists of the option picked.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Columns are platform NumberPicker wheels in this stub, unlike Android-PickerView, which draws
 * its own WheelView, so the library's wheel look does not carry over.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private NumberPicker column1;
    private NumberPicker column2;
    private NumberPicker column3;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, String title, int dividerColor, int textColorCenter,
                             int contentTextSize, OnOptionsSelectListener listener) {
        super(context, false, title, dividerColor, textColorCenter, contentTextSize, null);
        this.listener = listener;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        if (column1 == null) {
            column1 = addColumn();
            column1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillColumn2();
                }
            });
        }
        if (options2 != null && column2 == null) {
            column2 = addColumn();
            column2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillColumn3();
                }
            });
        }
        if (options3 != null && column3 == null) {
            column3 = addColumn();
        }
        fill(column1, options1);
        fillColumn2();
    }

    private void fillColumn2() {
        if (column2 != null) {
            fill(column2, pick(options2, column1.getValue()));
            fillColumn3();
        }
    }

    private void fillColumn3() {
        if (column3 != null) {
            fill(column3, pick(pick(options3, column1.getValue()), column2.getValue()));
        }
    }

    private static <E> List<E> pick(List<List<E>> lists, int index) {
        return lists != null && index < lists.size() && lists.get(index) != null
                ? lists.get(index) : Collections.<E>emptyList();
    }

    private static void fill(NumberPicker picker, List<?> items) {
        String[] texts = new String[Math.max(1, items.size())];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    @Override
    protected void onConfirm(View v) {
        if (listener != null) {
            listener.onOptionsSelect(column1 == null ? 0 : column1.getValue(),
                    column2 == null ? 0 : column2.getValue(), column3 == null ? 0 : column3.getValue(), v);
        }
    }
}
