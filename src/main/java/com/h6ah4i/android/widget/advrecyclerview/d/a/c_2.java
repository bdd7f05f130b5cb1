package com.h6ah4i.android.widget.advrecyclerview.d.a;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;

/**
 * Passes 3 to the SwipeResultAction constructor; sibling subclasses pass 0, 1 and 2.
 */
public class c_2 extends SwipeResultAction {
    public c_2() {
        super(3);
    }
}
