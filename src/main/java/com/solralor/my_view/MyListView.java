package com.solralor.my_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.solralor.user_client.R;

/**
 * A list with one header row (layout head) that cannot be selected, so the rows of the adapter
 * start at position 1.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header has null data and cannot be selected. Adapter row p shows at list position p
		// + 1.
		addHeaderView(LayoutInflater.from(context).inflate(R.layout.head, null), null, false);
	}
}
