// Stand-in for the picker data item of the com.lib helper library (com.lib.model.PickerItem), which
// no registry serves: a named option with sub-options (a province's cities, an industry's
// sub-industries) and, at the second level, plain names (a city's districts).
package com.lib.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class PickerItem implements IPickerViewData {
    private String name;
    private List<PickerItem> subItems = new ArrayList<>();
    private List<String> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<PickerItem> getSubItems() {
        return subItems;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
