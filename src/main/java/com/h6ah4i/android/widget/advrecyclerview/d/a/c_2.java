package com.h6ah4i.android.widget.advrecyclerview.d.a;

/**
 * Passes 3 to the a_2 constructor; sibling subclasses pass 0, 1 and 2.
 */
public class c_2 extends a_2 {
    public c_2() {
        super(3);
    }
}
