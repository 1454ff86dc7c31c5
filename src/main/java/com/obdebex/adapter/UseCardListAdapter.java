/*
 * Renders a list of cards, where each card row shows its price, total and remaining uses, and
 * holds a nested non-scrolling list of the card's services. Tapping a card header toggles whether
 * its service list is shown. Tapping a service runs count checks and then hands the service and
 * its card to the registered listener. Binding and click handlers share state on the value
 * objects: `lefttimesCount` and `servicelefttimesCount` hold the working counts, and `hadUse`
 * decides whether binding reloads them from the string fields or keeps them as adjusted. A blank
 * count or `"-99"` means unlimited throughout.
 */
package com.obdebex.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.view.NoScrollListView;
import com.obdebex.vo.usecard.CardDetailInfoVO;
import com.obdebex.vo.usecard.CardServiceInfoVO;

import java.util.List;

/**
 * 耗卡适配器
 * 
 * ClassName:UseCardListAdapter <br/>
 */
public class UseCardListAdapter extends SimpleBaseAdapter<CardDetailInfoVO> {

	/**
	 * Called from service-row clicks without a null check, so it must be set before any service
	 * row can be tapped.
	 */
	private ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Inner adapter for one card's services; it keeps the card's value object so each service row
	 * can read, and copy from, the card's remaining count.
	 */
	public class CardDetail extends SimpleBaseAdapter<CardServiceInfoVO> {
		private CardDetailInfoVO cdVO;

		public CardDetail(Context context, CardDetailInfoVO vo) {
			// The rows are the card's `list` of services.
			super(context, vo.list);
			this.cdVO = vo;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder viewHolder) {
			final CardServiceInfoVO vo = getItem(position);
			final TextView servicename = (TextView) viewHolder
					.getView(R.id.card_servicename);
			TextView servicelefttimes = (TextView) viewHolder
					.getView(R.id.card_servicelefttimes);
			View servicebg = viewHolder.getView(R.id.card_servicebg);
			ImageView haduseImg = (ImageView) viewHolder
					.getView(R.id.card_haduse);

			servicename.setText(vo.servicename);
			String lefttimes;
			// A blank count or `"-99"` shows as unlimited, and the working count is left
			// untouched.
			if (StringUtil.isBlank(vo.servicelefttimes)
					|| vo.servicelefttimes.equals("-99")) {
				lefttimes = "不限";
			} else {
				// When a service's total is `"0"`, it shows the card's remaining count; for
				// example, card `lefttimesCount` 3 gives `"剩余3次"`.
				if (vo.servicetimes.equals("0")) {
					// servicetimes为0时，剩余次数统一用卡的剩余次数
					vo.servicelefttimesCount = cdVO.lefttimesCount;
					lefttimes = "剩余" + vo.servicelefttimesCount + "次";
				} else {
					// 未耗卡服务取服务剩余次数，已耗卡则沿用已处理过的剩余次数
					if (!vo.hadUse) {
						// Only services not yet used reload the count from the string, so
						// rebinding after a use does not overwrite the count the use produced.
						vo.servicelefttimesCount = Integer
								.valueOf(vo.servicelefttimes);
						lefttimes = "剩余" + vo.servicelefttimesCount + "次";
					} else {
						lefttimes = "剩余" + vo.servicelefttimesCount + "次";
					}
				}
			}
			servicelefttimes.setText(lefttimes);
			haduseImg.setVisibility(vo.hadUse ? View.VISIBLE : View.GONE);
			servicebg.setOnClickListener(new View.OnClickListener() {

				// The first check blocks use when the card and the service are both limited, the
				// service is unused and the card's count has reached 0; the unlimited `"-99"` or
				// blank values on either side skip it.
				@Override
				public void onClick(View view) {
					// 卡限次数&&服务限次数&&未耗卡&&卡剩余次数为0
					if (!StringUtil.isBlank(cdVO.lefttimes)
							&& !cdVO.lefttimes
									.equals("-99")
							&& !StringUtil.isBlank(vo.servicelefttimes)
							&& !vo.servicelefttimes
									.equals("-99")
							&& !vo.hadUse && cdVO.lefttimesCount == 0) {
						AppToast.show("卡剩余次数为0，不能耗卡！");
						return;
					}

					// This blocks an unused service whose own remaining count string is `"0"`,
					// even when the card still has uses.
					if (vo.servicelefttimes != null
							&& vo.servicelefttimes.equals("0") && !vo.hadUse) {
						AppToast.show("剩余次数为0，不能耗卡！");
						return;
					}

					// This caps the service count at the card count before the listener runs; for
					// example, card count 2 and service `"5"` set `servicelefttimesCount` to 2.
					if (!StringUtil.isBlank(cdVO.lefttimes)
							&& !cdVO.lefttimes
									.equals("-99")
							&& !StringUtil.isBlank(vo.servicelefttimes)
							&& cdVO.lefttimesCount < Integer
									.valueOf(vo.servicelefttimes)) { // 如果卡剩余次数小于服务剩余次数，服务取卡的次数
						vo.servicelefttimesCount = cdVO.lefttimesCount;
					}

					// Both objects are passed so the listener can update counts and `hadUse` on
					// the same instances that later binds read.
					itemClickListener.onClick(vo, cdVO);
				}
			});
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_usecard_service;
		}
	}

	public UseCardListAdapter(Context context, List<CardDetailInfoVO> data) {
		super(context, data);
	}

	/**
	 * 把列表显示的逻辑放在getItemView中，构造list的每一项的view
	 * 
	 * @see com.obdebex.apputil.SimpleBaseAdapter#getItemView(int,
	 *      android.view.View, com.obdebex.apputil.SimpleBaseAdapter.ViewHolder)
	 */
	@Override
	public View getItemView(int i, View viewCahce, ViewHolder viewHolder) {
		final CardDetailInfoVO vo = getItem(i);
		View cardinfoBg = viewHolder.getView(R.id.cardinfo_layout);
		View cardBg = viewHolder.getView(R.id.card_layout);
		View membercard = viewHolder.getView(R.id.card_membercard);
		RelativeLayout remarkLayout = (RelativeLayout) viewHolder
				.getView(R.id.remarkLayout);
		LinearLayout cardGoodsnameTitle = (LinearLayout) viewHolder
				.getView(R.id.card_goodsname_title);
		TextView buyamountview = (TextView) viewHolder
				.getView(R.id.card_buyamount);
		TextView timesview = (TextView) viewHolder.getView(R.id.card_times);
		TextView remarkEdit = (TextView) viewHolder.getView(R.id.bzhuEdit);
		TextView lefttimesview = (TextView) viewHolder
				.getView(R.id.card_lefttimes);
		TextView goodsname = (TextView) viewHolder.getView(R.id.card_goodsname);
		TextView goodsmode = (TextView) viewHolder.getView(R.id.card_goodsmode);
		ImageView imgView = (ImageView) viewHolder.getView(R.id.card_img);
		NoScrollListView detailView = (NoScrollListView) viewHolder
				.getView(R.id.card_listView);
		ImageView haduseImg = (ImageView) viewHolder.getView(R.id.card_haduse);

		// 是否是会员卡
		if (vo.membercard == 0) {
			// Value 0 shows this view and 1 hides it; any other value leaves whatever visibility
			// the reused row already had.
			membercard.setVisibility(View.VISIBLE);
		} else if (vo.membercard == 1) {
			membercard.setVisibility(View.GONE);
		}

		if (vo.remark != null) {
			remarkLayout.setVisibility(View.VISIBLE);
			remarkEdit.setText(vo.remark);
		} else {
			remarkLayout.setVisibility(View.GONE);
		}

		// Mode `"S2303"` gets the brown background on both views; every other mode, including
		// null, gets pink.
		if (vo.goodsmode != null && vo.goodsmode.equals("S2303")) {
			cardinfoBg.setBackgroundColor(ContextCompat.getColor(context, R.color.file_brown));
			cardGoodsnameTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.file_brown));
		} else {
			cardinfoBg.setBackgroundColor(ContextCompat.getColor(context, R.color.file_pink));
			cardGoodsnameTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.file_pink));
		}

		// The label is 1-based; for example, position 0 with type `"A"` gives `"1. [A]"` followed
		// by the goods name.
		String listIndex = i + 1 + ". [" + vo.goodstype + "]";
		goodsname.setText(listIndex + vo.goodsname);
		goodsmode.setText(vo.goodsmodename);
		buyamountview.setText(vo.buyamount + "元");

		if (StringUtil.isBlank(vo.times) || vo.times.equals("-99")) {
			timesview.setText("不限");
		} else {
			timesview.setText(vo.times + "次");
		}

		String lefttime;
		if (StringUtil.isBlank(vo.lefttimes)
				|| vo.lefttimes.equals("-99")) { // 不限次数
			lefttime = "不限";
		} else {
			if (!vo.hadUse) {
				// As with services, only an unused card reparses its remaining count; after a use,
				// the adjusted `lefttimesCount` is kept.
				vo.lefttimesCount = Integer.valueOf(vo.lefttimes);
				lefttime = vo.lefttimesCount + "次";
			} else {
				lefttime = vo.lefttimesCount + "次";
			}
		}
		lefttimesview.setText(lefttime);
		// A new service adapter is built on every bind, so the nested list always reflects the
		// card's current counts.
		detailView.setAdapter(new CardDetail(context, vo));
		detailView.setVisibility(vo.isShow ? View.VISIBLE : View.GONE);
		imgView.setImageResource(vo.isShow ? R.drawable.card_service_up : R.drawable.card_service_down);
		haduseImg.setVisibility(vo.hadUse ? View.VISIBLE : View.GONE);

		View.OnClickListener cardClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the flag and notifying rebinds all rows, which is what updates the list
				// visibility and the up/down arrow.
				vo.isShow = !vo.isShow;
				notifyDataSetChanged();
			}
		};

		cardBg.setOnClickListener(cardClick);
		return viewCahce;
	}

	@Override
	public int getItemResource() {
		return R.layout.item_usecard;
	}

	/**
	 * Receives the tapped service together with its card, once the count checks have passed.
	 */
	public interface ItemClickListener {
		public void onClick(CardServiceInfoVO serviceVO, CardDetailInfoVO cardVO);

	}
}
