// Stand-in for Android-PickerView's OnTimeSelectChangeListener (com.bigkoo.pickerview), not served
// by Maven Central: told the date each time a column turns.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
