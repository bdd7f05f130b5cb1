/*
 * Holds an app's label, icon and package name, and compares two entries by label for sorting.
 */
package com.ixdera.adapter;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Comparator;

public class AppInfo implements Comparator<AppInfo>, Serializable {

	public CharSequence label;

	public Drawable icon;

	public CharSequence packageName;

	// Orders apps alphabetically by their label.
	@Override
	public int compare(AppInfo point, AppInfo point2) {
		// The comparison is case-sensitive by UTF-16 code unit, so "Zoo" sorts before "apple"; a
		// null label throws NullPointerException.
		return (point.label.toString()).compareTo(point2.label.toString());
	}

}
