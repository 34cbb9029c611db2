/*
 * Reads the device contacts into a list of name and number pairs and shows it in a list that
 * narrows as the user types. onCreate sets up the header, calls getSIMContacts to fill userInfos,
 * and then builds a UserAdapter over that filled list together with the "index" and "on_the_way"
 * intent extras. Each text change passes the whole current input to the adapter's filter.
 */
package com.solralor.user_client.order;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.adapter.UserAdapter;
import com.solralor.user_client.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends MyActivity {

	private AutoCompleteTextView et_filter;
	private ListView lv_users;

	private UserAdapter adapter;

	/**
	 * Holds one entry per phone number, not per contact, so a contact with two numbers gives two
	 * entries with the same name.
	 */
	private List<UserInfo> userInfos;
	private View top_Back;
	private View top_Next;
	private TextView top_content;

	@Override
	public void onCreate(Bundle savedInstanceState)

	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_contact);

		this.et_filter = (AutoCompleteTextView) findViewById(R.id.et_filter);
		this.lv_users = (ListView) findViewById(R.id.lv_users);

		this.userInfos = new ArrayList<UserInfo>();

		top_Back = findViewById(R.id.top_back);
		// The shared header's back and next controls are hidden here, so only its title text is
		// shown.
		top_Back.setVisibility(View.GONE);
		top_Next = findViewById(R.id.top_next);
		top_Next.setVisibility(View.GONE);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("请选择联系人");

		getSIMContacts();

		Intent intent = getIntent();
		// Either extra is null when the starting intent did not set it; both go to the adapter as
		// they are.
		String index = intent.getStringExtra("index");
		String on_the_way = intent.getStringExtra("on_the_way");

		this.adapter = new UserAdapter(this, this.userInfos, index, on_the_way);
		this.lv_users.setAdapter(adapter);

		// 为文字输入框添加内容监听器,及时获取到用户输入的最新的内容
		this.et_filter.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 调用适配器过滤的方法,把用户输入的内容传递到适配器的过滤方法中
				AddContactActivity.this.adapter.getFilter().filter(
						AddContactActivity.this.et_filter.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Works in two levels: one query over all contacts, then, for each contact that reports a
	 * number, a second query for that contact's phone rows.
	 */
	private void getSIMContacts() {
		ContentResolver resolver = getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Contacts.CONTENT_URI, null, null,
				null, null);

		if (phoneCursor != null) {
			// Column positions are looked up once before the loop; PhoneLookup's DISPLAY_NAME and
			// HAS_PHONE_NUMBER name the same columns that the Contacts table has.
			int nameIndex = phoneCursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			int hasPhoneIndex = phoneCursor
					.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER);

			while (phoneCursor.moveToNext()) {

				// 得到联系人信息
				String contactId = phoneCursor.getString(phoneCursor
						.getColumnIndex("_id"));
				String userName = phoneCursor.getString(nameIndex);
				String phoneFlag = phoneCursor
						.getString(hasPhoneIndex);

				// HAS_PHONE_NUMBER "1" becomes "true" and then true; any other non-empty value
				// becomes false, and a null or empty value leaves isHasPhone false, so such a
				// contact is skipped.
				boolean isHasPhone = false;
				if (!TextUtils.isEmpty(phoneFlag)) {
					if (phoneFlag.equalsIgnoreCase("1")) {
						phoneFlag = "true";
					} else {
						phoneFlag = "false";
					}
					isHasPhone = Boolean.parseBoolean(phoneFlag);
				}
				if (isHasPhone) {
					// The contact id is passed as a bound argument, so only that contact's phone
					// rows come back.
					Cursor phones = resolver.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
					while (phones.moveToNext()) {
						// phoneFlag is reused here to hold each phone number.
						phoneFlag = phones.getString(phones
								.getColumnIndex(Phone.NUMBER));
						userInfos.add(new UserInfo(userName, phoneFlag));

					}
					phones.close();
				}
			}
			phoneCursor.close();
		}
	}

}
