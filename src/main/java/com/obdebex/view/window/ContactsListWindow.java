/*
 * A full-screen popup listing the phone's contacts. The constructor inflates the layout, reads
 * contacts into mList as name and number pairs during construction, and then binds the adapter.
 * Tapping a row sends that pair to the listener and dismisses the window; the back view only
 * dismisses. The list is read once and never refreshed.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录选择窗口：列出手机联系人，点选一行回调姓名和手机号（去掉空格和横线）
 */
public class ContactsListWindow extends PopupWindow implements OnClickListener {

	private Context context;
	private View mView;
	/**
	 * Each entry is {name, number}; the adapter holds this same list.
	 */
	private List<String[]> mList = new ArrayList<String[]>();
	private ItemClickListener itemClickListener;

	public ContactsListWindow(Context context) {
		super(context);
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.window_contacts_list, null);
		init();
	}

	private void init() {
		((TextView) mView.findViewById(R.id.head_title)).setText("通讯录");
		mView.findViewById(R.id.head_more).setVisibility(View.GONE);
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		queryContacts();
		ListView listView = (ListView) mView.findViewById(R.id.window_contacts_listView);
		listView.setAdapter(new SimpleBaseAdapter<String[]>(context, mList) {
			@Override
			public int getItemResource() {
				return R.layout.item_window_filter;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				final String[] contact = getItem(position);
				((TextView) holder.getView(R.id.window_item_text)).setText(contact[0] + "  " + contact[1]);
				// The click listener is set again on every bind, so a recycled row always reports
				// the contact it currently shows.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onClick(contact[0], contact[1]);
						}
						dismiss();
					}
				});
				return convertView;
			}
		});

		setContentView(mView);
		// Focusable, so the window takes key events such as back.
		setFocusable(true);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.FilterWindowAnim);
		setBackgroundDrawable(new ColorDrawable(0x50000000));
	}

	/**
	 * 读取手机联系人（需READ_CONTACTS权限），按姓名排序
	 */
	private void queryContacts() {
		Cursor cursor = null;
		try {
			// Sorted by display name, with one row per phone number, so a contact with two numbers
			// appears twice.
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				// Rows without a number are skipped, and a null name becomes "".
				if (number == null) {
					continue;
				}
				// For example "12 34-56" becomes "123456".
				mList.add(new String[] { name == null ? "" : name, number.replace(" ", "").replace("-", "") });
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navBack) {
			dismiss();
		}
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		public void onClick(String name, String mobile);
	}
}
