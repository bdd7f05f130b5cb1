package com.h6ah4i.android.widget.advrecyclerview.d.a;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;

/**
 * Passes 2 to the SwipeResultAction constructor; sibling subclasses pass 0, 1 and 3.
 */
public abstract class e_2 extends SwipeResultAction {
    public e_2() {
        super(2);
    }
}
