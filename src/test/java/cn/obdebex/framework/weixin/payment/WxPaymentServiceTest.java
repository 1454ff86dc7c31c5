/*
 * Places unified orders through WxPaymentServiceImpl against PayStandIn, which runs with the
 * merchant key for the whole class. The tests check what was sent, the result codes, and the two
 * signatures the service adds to the answer.
 */
package cn.obdebex.framework.weixin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.obdebex.framework.common.util.EncryptUtils;
import cn.obdebex.framework.example.LibraryExample;
import cn.obdebex.framework.weixin.payment.protocol.PayResult;
import cn.obdebex.framework.weixin.payment.service.impl.WxPaymentServiceImpl;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PayStandIn;

public class WxPaymentServiceTest {
	static final String KEY = LibraryExample.MERCHANT_KEY;

	@BeforeClass
	public static void start() throws Exception {
		PayStandIn.start(KEY);
	}

	@AfterClass
	public static void stop() {
		PayStandIn.stop();
	}

	@Test
	public void unifiedOrderIsSignedSentAndAnswerSigned() throws Exception {
		PayResult r = new WxPaymentServiceImpl().pay(LibraryExample.order(KEY));

		// Orders pile up across the tests in this class, so the last one recorded is this test's.
		Map<String, String> sent = PayStandIn.orders().get(PayStandIn.orders().size() - 1);
		assertEquals("JSAPI", sent.get("trade_type"));
		// key and jsapiTicket are used only for signing and must not appear in the request.
		assertTrue(!sent.containsKey("key") && !sent.containsKey("jsapiTicket"));
		assertEquals("SUCCESS", r.getResult_code());
		assertTrue(r.getPrepay_id().startsWith("wx"));
		// signature is the SHA hash of ticket, nonce, timestamp and page URL, joined in
		// alphabetical name order.
		assertEquals(EncryptUtils.SHAEncode("jsapi_ticket=ticket&noncestr=" + r.getNonce_str() + "&timestamp="
				+ r.getTimeStamp() + "&url=http://m.service.example/pay.do"), r.getSignature());
		// paySign is the uppercased MD5 of the JSAPI pay fields in alphabetical order, followed by
		// the merchant key.
		assertEquals(EncryptUtils.MD5Encode("appId=wx0000000000000001&nonceStr=" + r.getNonce_str() + "&package=prepay_id="
				+ r.getPrepay_id() + "&signType=MD5&timeStamp=" + r.getTimeStamp() + "&key=" + KEY, "UTF-8").toUpperCase(),
				r.getPaySign());
	}

	@Test
	public void wronglySignedOrderGetsFailedAnswer() throws Exception {
		// An order signed with another key is refused, so no prepay_id comes back.
		PayResult r = new WxPaymentServiceImpl().pay(LibraryExample.order("not-the-merchant-key"));

		assertEquals("FAIL", r.getReturn_code());
		assertEquals("签名错误", r.getReturn_msg());
		assertNull(r.getPrepay_id());
	}
}
