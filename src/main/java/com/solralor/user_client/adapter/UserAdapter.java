package com.solralor.user_client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.solralor.user_client.model.UserInfo;

import java.util.List;

/**
 * The phone-book contacts of AddContactActivity.
 */
public class UserAdapter extends BaseAdapter implements Filterable {
	private List<UserInfo> userInfos;

	public UserAdapter(Context context, List<UserInfo> userInfos, String index, String onTheWay) {
		this.userInfos = userInfos;
	}

	public int getCount() {
		return userInfos.size();
	}

	public Object getItem(int position) {
		return userInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	public Filter getFilter() {
		return null;
	}
}
