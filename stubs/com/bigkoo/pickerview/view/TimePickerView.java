// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), not served by Maven
// Central: wheel columns for the parts of a date the builder's type turns on, starting at now.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Columns are platform NumberPicker wheels in this stub, unlike Android-PickerView, which draws
 * its own WheelView.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final OnTimeSelectListener selectListener;

    public TimePickerView(Context context, boolean isDialog, boolean[] type, OnTimeSelectListener selectListener,
                          final OnTimeSelectChangeListener changeListener, View.OnClickListener cancelListener) {
        super(context, isDialog, "", Color.LTGRAY, Color.BLACK, 18, cancelListener);
        this.selectListener = selectListener;
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= type.length || !type[i]) {
                continue;
            }
            final int field = FIELDS[i];
            NumberPicker picker = addColumn();
            picker.setMinValue(field == Calendar.YEAR ? MIN_YEAR : field == Calendar.DAY_OF_MONTH ? 1 : 0);
            picker.setMaxValue(field == Calendar.YEAR ? MAX_YEAR : calendar.getActualMaximum(field));
            // Months show 1-12 while Calendar counts them from 0.
            if (field == Calendar.MONTH) {
                picker.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.valueOf(value + 1);
                    }
                });
            }
            picker.setValue(calendar.get(field));
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    if (field == Calendar.YEAR || field == Calendar.MONTH) {
                        // A day past the new month's end is pulled back to its last day.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(field, newVal);
                        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        NumberPicker dayPicker = pickers[2];
                        int day = dayPicker != null ? Math.min(dayPicker.getValue(), maxDay) : 1;
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        if (dayPicker != null) {
                            dayPicker.setMaxValue(maxDay);
                            dayPicker.setValue(day);
                        }
                    } else {
                        calendar.set(field, newVal);
                    }
                    if (changeListener != null) {
                        changeListener.onTimeSelectChanged(calendar.getTime());
                    }
                }
            });
            pickers[i] = picker;
        }
    }

    @Override
    protected void onConfirm(View v) {
        if (selectListener != null) {
            selectListener.onTimeSelect(new Date(calendar.getTimeInMillis()), v);
        }
    }
}
