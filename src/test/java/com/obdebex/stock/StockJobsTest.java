/*
 * Drives the purchase order, product picking, usage order, replacement, stock editing, store
 * application and stocktaking screens, checking requests sent and texts shown. setUp logs in a
 * manager with one store before every test, and one test logs in again as a type S1204 user.
 * Picked products move between screens through the static SPApplication.priceInfoVOs list, which
 * Ui.login empties. A screen that takes picks is therefore brought back with pause and resume, or
 * given a result after the list is filled, rather than reading data from a result intent.
 */
package com.obdebex.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.approval.PurshDetailActivity;
import com.obdebex.activity.job.approval.PurshListActivity;
import com.obdebex.activity.job.cashier.AddGoodsActivity;
import com.obdebex.activity.job.cashier.AddReplacementGoodsActivity;
import com.obdebex.activity.job.cashier.PurchActivity;
import com.obdebex.activity.job.cashier.ReplacementGoodsActivity;
import com.obdebex.activity.job.cashier.UsingGoodsActivity;
import com.obdebex.activity.job.stock.ChooseStockActivity;
import com.obdebex.activity.job.stock.RepertActivity;
import com.obdebex.activity.job.stock.StockApplyDetailActivity;
import com.obdebex.activity.job.stock.StockApplyListActivity;
import com.obdebex.activity.job.stock.StockLogListActivity;
import com.obdebex.activity.job.stock.StocktakingDetailActivity;
import com.obdebex.activity.job.stock.StocktakingListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.vo.price.PriceInfoVO;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** 采购单, 产品选择, 领用单, 预售补领 */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

	/**
	 * Runs before each test, so every test starts logged in with the pick list empty.
	 */
	@Before
	public void setUp() throws Exception {
		Ui.login("{beautid:'2',beautname:'李店长',type:'S1205',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
	}

	/**
	 * The purchase list sends QUERY_PURSH_DETAIL twice on start, once per order type. An
	 * unconfirmed order's detail button sends QUERY_IN_DETAIL for that order, and head_more's
	 * first choice opens the new-order form with flag "0".
	 */
	@Test
	public void purchaseOrdersShowCancelAndOpenTheOrderForm() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_PURSH_DETAIL,
				"[{orderno:'CG001',statusname:'未确认',disamount:'120',orderdate:'2024-01-02',orderid:'9',status:'KCDDZT02'}]");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_PURSH_DETAIL).size();
		PurchActivity a = Robolectric.buildActivity(PurchActivity.class, new Intent()).setup().get();
		// n + 2 covers both start queries; subList(n, n + 2) takes exactly those two, and toString
		// joins them so each type code may be in either.
		Ui.sent(BeauticianCommand.QUERY_PURSH_DETAIL, n + 2);
		String both = ServiceStandIn.requests(BeauticianCommand.QUERY_PURSH_DETAIL).subList(n, n + 2).toString();
		assertTrue(both, both.contains("KCDDLX02") && both.contains("KCDDLX03"));
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("CG001"));

		ServiceStandIn.answer(BeauticianCommand.QUERY_PURDH_DETAIL, "{orders:[],purchaseList:[]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_IN_DETAIL, "{}");
		ListView list = (ListView) a.findViewById(R.id.id_cost_list_xListView);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		PurshDetailActivity detail = Robolectric.buildActivity(PurshDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.id_all_goods_confirmbtn).performClick(); // 取消 an unconfirmed order
		// orderid 9 comes from the list reply, passed through the intent the row click started.
		assertTrue(Ui.sent(BeauticianCommand.QUERY_IN_DETAIL, 1).contains("orderid=9"));

		a.findViewById(R.id.head_more).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(d).clickOnItem(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PurshDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("flag"));
	}

	/**
	 * New order: a submit without a warehouse toasts, and the picker adds 3 of a product priced
	 * 30. After a warehouse and a delivery are chosen, submit sends them with quantity and amount
	 * and sets result code 10041.
	 */
	@Test
	public void newOrderSendsThePickedProductsWarehouseAndDelivery() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_TAKE_DETAIL, "[{codename:'快递',id:'D1'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CHECK_DETAIL, "[{name:'总仓',houseid:'H1'}]");
		ServiceStandIn.answer(BeauticianCommand.PRODUCT_TYPE, "[{name:'精油',classid:'3'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_GOODS, "[{name:'玫瑰精油',gid:'5',prodid:'5',price:'30'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_PURSHDETAIL_DETAIL, "{}");
		ActivityController<PurshDetailActivity> c = Robolectric.buildActivity(PurshDetailActivity.class,
				new Intent().putExtra("flag", "0")).setup();
		PurshDetailActivity order = c.get();
		// The warehouse reply is handled first, so the toast tests the unchosen case and the later
		// dialog holds H1.
		Ui.sent(BeauticianCommand.QUERY_CHECK_DETAIL, 1);
		order.findViewById(R.id.id_all_goods_confirmbtn).performClick();
		assertEquals("请输入收货仓库", ShadowToast.getTextOfLatestToast());

		order.findViewById(R.id.id_add_goods_layout).performClick();
		PurshListActivity a = Robolectric.buildActivity(PurshListActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_GOODS, 1);
		ListView list = (ListView) a.findViewById(R.id.id_blank_listview);
		assertTrue(Ui.texts(list).contains("玫瑰精油"));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText("3");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true, so the loop body never runs; this only idles the main
		// looper once, running what the positive button posted.
		Ui.waitFor(() -> true);
		a.findViewById(R.id.id_blank_confirm).performClick();
		assertTrue(a.isFinishing());
		// No result is delivered from the picker; pausing and resuming the order screen stands for
		// returning to it, where the picked product is expected to be taken up.
		c.pause().resume();

		order.findViewById(R.id.id_add_shku_typelayout).performClick();
		// Each layout opens a selection dialog whose item 0 is the only entry of its reply, giving
		// houseid H1 and delivery D1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		order.findViewById(R.id.id_add_take_typelayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		order.findViewById(R.id.id_all_goods_confirmbtn).performClick();
		String sent = Ui.sent(BeauticianCommand.QUERY_PURSHDETAIL_DETAIL, 1);
		// disamount 90 is goodsnum 3 times price 30 from the goods reply.
		assertTrue(sent, sent.contains("houseid=H1") && sent.contains("delivery=D1") && sent.contains("goodsnum=3") && sent.contains("disamount=90"));
		assertEquals(10041, shadowOf(order).getResultCode());
	}

	/**
	 * Usage orders list LY01, and a tap opens AddGoodsActivity for that order with flag "2".
	 */
	@Test
	public void usageOrdersShowAndOpenTheirDetail() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_GOODS_LIST,
				"[{orderid:7,receiveno:'LY01',statusname:'已领用',orderdate:'2024-01-03',disamount:12.5}]");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_GOODS_LIST).size();
		UsingGoodsActivity a = Robolectric.buildActivity(UsingGoodsActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_GOODS_LIST, n + 1);
		ListView list = (ListView) a.findViewById(R.id.id_xlistView);
		assertTrue(Ui.texts(list).contains("LY01"));

		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddGoodsActivity.class.getName(), next.getComponent().getClassName());
		// getLongExtra returns the default 0 when the extra is absent or not a long, so either
		// case fails here.
		assertEquals(7L, next.getLongExtra("orderid", 0));
		assertEquals("2", next.getStringExtra("flag"));
	}

	/**
	 * Replacement: a row opens the add form; an empty quantity toasts, and quantity 1 sends
	 * REPLACEMENT_GOODS with the row's listid 11 and sets result code 6301.
	 */
	@Test
	public void replacementSendsTheQuantityTyped() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_REPLACEMENT,
				"[{listid:'11',goodsname:'面膜',goodsnum:'2',realnum:'0',name:'王女士',transtime:'2024-01-04',status:'待补领'}]");
		ServiceStandIn.answer(BeauticianCommand.REPLACEMENT_GOODS, "{}");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_REPLACEMENT).size();
		ReplacementGoodsActivity a = Robolectric.buildActivity(ReplacementGoodsActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_REPLACEMENT, n + 1);
		ListView list = (ListView) a.findViewById(R.id.id_leave_listview);
		assertTrue(Ui.texts(list).contains("面膜"));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();

		ActivityController<AddReplacementGoodsActivity> c = Robolectric.buildActivity(AddReplacementGoodsActivity.class, next).setup();
		EditText num = (EditText) c.get().findViewById(R.id.id_stock_num);
		// Cleared so the first confirm tests the empty case whatever the form filled in on start.
		num.setText("");
		c.get().findViewById(R.id.id_confirmbtn).performClick();
		assertEquals("请输入当前补领数量!", ShadowToast.getTextOfLatestToast());
		num.setText("1");
		int m = ServiceStandIn.requests(BeauticianCommand.REPLACEMENT_GOODS).size();
		c.get().findViewById(R.id.id_confirmbtn).performClick();
		String sent = Ui.sent(BeauticianCommand.REPLACEMENT_GOODS, m + 1);
		// A loose check: "11" only has to appear somewhere, and replacementnum only as a name.
		assertTrue(sent, sent.contains("11") && sent.contains("replacementnum"));
		assertEquals(6301, shadowOf(c.get()).getResultCode());
	}

	/**
	 * The stock list's row dialog saves with its confirm and opens the stock log with its cancel
	 * button; a long press deletes, and id_confirm leads to an INIT_STOCK request built from the
	 * picks.
	 */
	@Test
	public void stockListEditsDeletesOpensTheLogAndInitialises() throws Exception {
		AppUtil.setIsInit(1);
		ServiceStandIn.answer(BeauticianCommand.QUERY_PURSHLIST_DETAIL,
				"[{stockid:'21',name:'玫瑰精油',price:'30',curstocknum:'8',unitname:'瓶',minstocknum:'2'}]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_STOCK, "{}");
		ServiceStandIn.answer(BeauticianCommand.DELETE_STOCK, "{}");
		ServiceStandIn.answer(BeauticianCommand.INIT_STOCK, "{}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STOCKLOG_LIST, "[{quantify:-2,operatename:'领用',operatedateStr:'2024-01-05',curstocknum:'6'}]");
		RepertActivity a = Robolectric.buildActivity(RepertActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_PURSHLIST_DETAIL, 1);
		ListView list = (ListView) a.findViewById(R.id.id_stock_listview);
		// curstocknum 8 and unitname 瓶 are shown joined by a space.
		assertTrue(Ui.texts(list).contains("8 瓶"));

		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		// A plain Dialog with its own layout, so its views are found on it directly.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.id_stock_num)).setText("12");
		d.findViewById(R.id.id_stock_confirm).performClick();
		String sent = Ui.sent(BeauticianCommand.SAVE_STOCK, 1);
		assertTrue(sent, sent.contains("stockid=21") && sent.contains("curstocknum=12"));

		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_stock_cancel).performClick();
		StockLogListActivity log = Robolectric.buildActivity(StockLogListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(Ui.sent(BeauticianCommand.QUERY_STOCKLOG_LIST, 1).contains("stockid=21"));
		// quantify -2 shows as -2.0 after the operation name, so it passes through a
		// floating-point value.
		assertTrue(Ui.texts(log.getWindow().getDecorView()).contains("领用:-2.0"));

		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Ui.sent(BeauticianCommand.DELETE_STOCK, 1).contains("stockid=21"));

		a.findViewById(R.id.id_confirm).performClick();
		// The picker is never built. The test adds one pick to SPApplication.priceInfoVOs and
		// delivers result code 0 with no data, so number 4 can reach INIT_STOCK only through that
		// list.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(PurshListActivity.class.getName(), pick.getComponent().getClassName());
		PriceInfoVO vo = new PriceInfoVO();
		vo.prodid = "5";
		vo.number = "4";
		SPApplication.priceInfoVOs.add(vo); // as the product list leaves it
		shadowOf(a).receiveResult(pick, 0, null);
		assertTrue(Ui.sent(BeauticianCommand.INIT_STOCK, 1).contains("number=4"));
	}

	@Test
	public void storeApplicationsShowAndOpenTheirLines() throws Exception {
		// Replaces setUp's login; the application detail's lines from QUERY_PURDH_DETAIL must
		// survive a pause and resume.
		Ui.login("{beautid:'1',beautname:'老板',type:'S1204',storeList:[{storeid:'1',storename:'一店',type:'DMLX03'}]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_STOCKAPPLY_LIST,
				"[{orderid:'9',orderno:'SQ01',statusname:'待收货',status:'KCDDZT07',type:'KCDDLX02',purchasername:'一店',orderdate:'2024-01-02',disamount:'60'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_TAKE_DETAIL, "[]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CHECK_DETAIL, "[]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_PURDH_DETAIL, "{orders:[{orderid:'9',orderno:'SQ01',type:'KCDDLX02',typename:'采购',"
				+ "disamount:'60',orderdate:'2024-01-02'}],purchaseList:[{prodname:'玫瑰精油',goodsnum:'2',price:'30'}]}");
		StockApplyListActivity a = Robolectric.buildActivity(StockApplyListActivity.class, new Intent()).setup().get();
		// Waits for the second recorded request of this command, not a count taken beforehand.
		Ui.sent(BeauticianCommand.QUERY_STOCKAPPLY_LIST, 2);
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("SQ01"));

		ListView list = (ListView) a.findViewById(R.id.id_cost_list_xListView);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		ActivityController<StockApplyDetailActivity> d = Robolectric.buildActivity(StockApplyDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		Ui.sent(BeauticianCommand.QUERY_PURDH_DETAIL, 1);
		assertTrue(Ui.texts(d.get().getWindow().getDecorView()).contains("玫瑰精油"));
		// back from another screen the lines stay
		d.pause().resume();
		assertTrue(Ui.texts(d.get().getWindow().getDecorView()).contains("玫瑰精油"));
	}

	/**
	 * Stocktaking: the form refuses to save with no products, ChooseStockActivity lists stock of
	 * the form's warehouse, and the chosen stock is saved with SAVE_STOCK_TAKING.
	 */
	@Test
	public void stockTakeSavesTheChosenStock() throws Exception {
		ServiceStandIn.answer(BeauticianCommand.QUERY_STOCK_TAKING, "[{stid:3,stno:'PD01',housename:'总仓',stdatestr:'2024-01-06'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_CHECK_DETAIL, "[{name:'总仓',houseid:'H1'}]");
		ServiceStandIn.answer(BeauticianCommand.QUERY_PURSHLIST_DETAIL, "[{stockid:'21',prodid:'5',name:'玫瑰精油',price:'30',curstocknum:'8'}]");
		ServiceStandIn.answer(BeauticianCommand.SAVE_STOCK_TAKING, "{}");
		StocktakingListActivity a = Robolectric.buildActivity(StocktakingListActivity.class, new Intent()).setup().get();
		Ui.sent(BeauticianCommand.QUERY_STOCK_TAKING, 1);
		assertTrue(Ui.texts(a.getWindow().getDecorView()).contains("PD01"));

		a.findViewById(R.id.head_more).performClick();
		ActivityController<StocktakingDetailActivity> c = Robolectric.buildActivity(StocktakingDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		// No warehouse is chosen in this test, so the H1 sent by the chooser and the save comes
		// from this reply alone.
		Ui.sent(BeauticianCommand.QUERY_CHECK_DETAIL, 1);
		c.get().findViewById(R.id.id_all_goods_confirmbtn).performClick();
		assertEquals("请添加需要盘点的产品!", ShadowToast.getTextOfLatestToast());
		c.get().findViewById(R.id.id_add_goods_layout).performClick();
		ChooseStockActivity choose = Robolectric.buildActivity(ChooseStockActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
		assertTrue(Ui.sent(BeauticianCommand.QUERY_PURSHLIST_DETAIL, 1).contains("houseid=H1"));
		ListView list = (ListView) choose.findViewById(R.id.id_stock_listview);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		choose.findViewById(R.id.id_confirm).performClick();
		// As with the purchase order, the return to the form is a pause and resume with no result
		// delivered.
		c.pause().resume();
		c.get().findViewById(R.id.id_all_goods_confirmbtn).performClick();
		String sent = Ui.sent(BeauticianCommand.SAVE_STOCK_TAKING, 1);
		assertTrue(sent, sent.contains("houseid=H1") && sent.contains("stockid=21"));
	}
}
