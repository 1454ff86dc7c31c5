package com.obdebex.stock;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obdebex.R;
import com.obdebex.activity.job.approval.CpostDetailActivity;
import com.obdebex.constant.beautician.BeauticianCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** 呈报审批: a report waiting for me, approved with a remark */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

	@Test
	public void reportDetailShowsAndApprovalSendsTheOpinion() throws Exception {
		Ui.login("{beautid:'2',beautname:'李店长',type:'S1205',storeList:[]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_DETAIL_DETAIL, "{report:{subject:'采购申请',dept:'一店',content:'补货',status:'待审批'},"
				+ "approveList:[{approvername:'李店长',opinion:0}],ccList:[{ccname:'王会计'}],imgList:[]}");
		ServiceStandIn.answer(BeauticianCommand.QUERY_ADD_DETAIL, "{}");
		int n = ServiceStandIn.requests(BeauticianCommand.QUERY_DETAIL_DETAIL).size();
		Intent i = new Intent().putExtra("aid", "31").putExtra("id", "30").putExtra("status", 1)
				.putExtra("applicantname", "张三").putExtra("fragment", "CpostWaitFragment");
		CpostDetailActivity a = Robolectric.buildActivity(CpostDetailActivity.class, i).setup().get();
		String sent = Ui.sent(BeauticianCommand.QUERY_DETAIL_DETAIL, n + 1);
		assertTrue(sent, sent.contains("30"));
		String shown = Ui.texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("采购申请") && shown.contains("王会计"));

		int m = ServiceStandIn.requests(BeauticianCommand.QUERY_ADD_DETAIL).size();
		((android.widget.EditText) a.findViewById(R.id.id_cpost_remark)).setText("同意补货");
		a.findViewById(R.id.id_cpost_agree).performClick();
		sent = Ui.sent(BeauticianCommand.QUERY_ADD_DETAIL, m + 1);
		assertTrue(sent, sent.contains("31") && sent.contains("同意补货"));
		assertTrue(a.isFinishing());
	}
}
