package com.h6ah4i.android.widget.advrecyclerview.d.a;

/**
 * Passes 2 to the a_2 constructor; sibling subclasses pass 0, 1 and 3.
 */
public abstract class e_2 extends a_2 {
    public e_2() {
        super(2);
    }
}
