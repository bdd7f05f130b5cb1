/*
 * Declares an annotation with no elements that is kept only in source.
 */
package com.h6ah4i.android.widget.advrecyclerview.d.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface d_2 {
}
