// Stand-in for Android-PickerView's item text type (com.bigkoo.pickerview), not served by Maven
// Central: an option shows this text; other options show String.valueOf.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
