/*
 * Shared cashier test helpers. They build goods values, answer a goods chooser without building
 * it, count data rows apart from header and footer views, and pick the first staff member once no
 * wait dialog is showing.
 */
package com.obdebex.cashier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.obdebex.R;
import com.obdebex.TestSupport;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.GoodsInfoVO;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 收银测试共用的操作：选商品页返回所选，提成组里选第一名员工 */
final class Steps {

	private Steps() {
	}

	/**
	 * Sets only these four fields; the others keep the defaults of a new GoodsInfoVO.
	 */
	static GoodsInfoVO goods(String gid, String name, String goodstype, double price) {
		GoodsInfoVO goods = new GoodsInfoVO();
		goods.gid = gid;
		goods.goodsname = name;
		goods.goodstype = goodstype;
		goods.price = price;
		return goods;
	}

	/** 点选商品，选商品页以 resultCode 返回这些商品；返回打开选商品页的 intent */
	static Intent choose(Activity a, int button, int resultCode, GoodsInfoVO... picked) {
		ShadowActivity sa = shadowOf(a);
		a.findViewById(button).performClick();
		// The peeked intent is both the key given to receiveResult and the return value, so
		// callers can match later results to it.
		Intent choose = sa.peekNextStartedActivityForResult().intent;
		ArrayList<GoodsInfoVO> list = new ArrayList<GoodsInfoVO>();
		for (GoodsInfoVO g : picked)
			list.add(g);
		// The chooser is never built; the result intent carries the picked goods as an ArrayList
		// under "goodsList".
		sa.receiveResult(choose, resultCode, new Intent().putExtra("goodsList", list));
		return choose;
	}

	/** 列表的数据行数（不计下拉刷新等头尾） */
	static int rows(ListView list) {
		// For example, an adapter count of 3 with one header and one footer gives 1. A list with
		// no adapter yet counts as 0, so awaits can poll before the data loads.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 等“正在处理...”都关掉：各请求（如员工名单）已应答 */
	static boolean answered() {
		// Any WaitDialog still showing means some request is not answered yet.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof WaitDialog && d.isShowing())
				return false;
		return true;
	}

	static void pickFirstStaff(Activity a) throws Exception {
		assertTrue(TestSupport.await(Steps::answered));
		a.findViewById(R.id.commission_name_layout).performClick();
		// Clicks item 0 of the newest alert dialog, which is the staff list opened by the click
		// above.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}
}
