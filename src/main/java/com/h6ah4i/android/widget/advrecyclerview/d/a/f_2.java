package com.h6ah4i.android.widget.advrecyclerview.d.a;

/**
 * Passes 1 to the a_2 constructor; sibling subclasses pass 0, 2 and 3.
 */
public abstract class f_2 extends a_2 {
    public f_2() {
        super(1);
    }
}
