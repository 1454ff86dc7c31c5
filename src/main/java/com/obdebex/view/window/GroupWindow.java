package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;

import java.util.Arrays;

/**
 * 业绩切换窗口：0 个人（回调名称为null），1 团队
 */
public class GroupWindow extends PopupWindow implements OnClickListener {

	private static final String[] GROUPS = { "个人", "团队" };

	private Context context;
	private View mView;
	private ItemClickListener itemClickListener;

	public GroupWindow(Context context) {
		super(context);
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.window_contacts_list, null);
		init();
	}

	private void init() {
		((TextView) mView.findViewById(R.id.head_title)).setText("切换");
		mView.findViewById(R.id.head_more).setVisibility(View.GONE);
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		ListView listView = (ListView) mView.findViewById(R.id.window_contacts_listView);
		listView.setAdapter(new SimpleBaseAdapter<String>(context, Arrays.asList(GROUPS)) {
			@Override
			public int getItemResource() {
				return R.layout.item_window_filter;
			}

			@Override
			public View getItemView(final int position, View convertView, ViewHolder holder) {
				final String name = getItem(position);
				((TextView) holder.getView(R.id.window_item_text)).setText(name);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onClick(position == 0 ? null : name, position);
						}
						dismiss();
					}
				});
				return convertView;
			}
		});

		setContentView(mView);
		setFocusable(true);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.FilterWindowAnim);
		setBackgroundDrawable(new ColorDrawable(0x50000000));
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
		public void onClick(String name, int position);
	}
}
