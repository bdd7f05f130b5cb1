package com.h6ah4i.android.widget.advrecyclerview.d.a;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;

/**
 * Passes 1 to the SwipeResultAction constructor; sibling subclasses pass 0, 2 and 3.
 */
public abstract class f_2 extends SwipeResultAction {
    public f_2() {
        super(1);
    }
}
