package com.h6ah4i.android.widget.advrecyclerview.d.a;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;

/**
 * Passes 0 to the SwipeResultAction constructor; sibling subclasses pass 1, 2 and 3.
 */
public class d_2 extends SwipeResultAction {
    public d_2() {
        super(0);
    }
}
