package com.solralor.my_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with one header row.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
