/*
 * Shows a filterable list of contacts. allUsers keeps the list given to the constructor, and
 * userInfos holds the rows shown, which the filter replaces with its matches. A row click writes
 * the contact into shared static state and finishes the hosting activity, so the context must be
 * an Activity.
 */
package com.solralor.user_client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solralor.user_client.R;
import com.solralor.user_client.model.UserInfo;
import com.solralor.user_client.utils.SysConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone-book contacts of AddContactActivity. A tap on a row hands the contact back to the
 * screen that opened the picker (UserInfo.getInstance(), SysConfig.is_contact_add and, for
 * DrunkNumberActivity, SysConfig.phone_index) and closes the picker.
 */
public class UserAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List<UserInfo> allUsers;
	private List<UserInfo> userInfos;
	/**
	 * Kept as text; when it is non-null it must parse as an int, or parseInt throws on click.
	 */
	private String index;
	private Filter filter;

	/**
	 * The last argument is not stored. Both lists start as the same object; the filter assigns new
	 * lists to userInfos and never changes allUsers.
	 */
	public UserAdapter(Context context, List<UserInfo> userInfos, String index, String onTheWay) {
		this.context = context;
		this.allUsers = userInfos;
		this.userInfos = userInfos;
		this.index = index;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		}
		final UserInfo user = userInfos.get(position);
		((TextView) convertView.findViewById(R.id.tv_nick)).setText(user.getUsername());
		((TextView) convertView.findViewById(R.id.tv_mobile)).setText(user.getPhonenum());
		// The listener is set again on each bind, so a recycled row never keeps the contact it
		// showed before.
		convertView.findViewById(R.id.contactitem_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 把选中的联系人交给打开本页面的界面
				UserInfo.getInstance().setUsername(user.getUsername());
				// Spaces and dashes are stripped, so "123 456-789" becomes "123456789".
				UserInfo.getInstance().setPhonenum(user.getPhonenum().replace(" ", "").replace("-", ""));
				if (index != null) {
					SysConfig.phone_index = Integer.parseInt(index);
				}
				SysConfig.is_contact_add = true;
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	/** Keeps the contacts whose name or number holds the typed text. */
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				protected FilterResults performFiltering(CharSequence constraint) {
					List<UserInfo> found = new ArrayList<UserInfo>();
					// A null or blank constraint becomes "", and contains("") is true, so every
					// contact with a non-null name or number is kept.
					String text = constraint == null ? "" : constraint.toString().trim();
					for (UserInfo user : allUsers) {
						if ((user.getUsername() != null && user.getUsername().contains(text))
								|| (user.getPhonenum() != null && user.getPhonenum().contains(text))) {
							found.add(user);
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread; swapping in the matches and notifying redraws the
					// list with only those rows.
					userInfos = (List<UserInfo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
