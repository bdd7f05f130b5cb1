package com.h6ah4i.android.widget.advrecyclerview.d.a;

/**
 * Passes 0 to the a_2 constructor; sibling subclasses pass 1, 2 and 3.
 */
public class d_2 extends a_2 {
    public d_2() {
        super(0);
    }
}
