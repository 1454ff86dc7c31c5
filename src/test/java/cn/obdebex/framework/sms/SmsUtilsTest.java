/*
 * Drives SmsUtils and YouYiSmsSupporter against UegateSoap's static replies. The replies are reset
 * after each test so that one test's reply cannot leak into the next.
 */
package cn.obdebex.framework.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obdebex.framework.example.LibraryExample;
import cn.obdebex.framework.sms.support.youyi.UegateSoap;
import cn.obdebex.framework.sms.support.youyi.YouYiSmsSupporter;
import cn.obdebex.framework.sms.util.SmsUtils;

import org.junit.After;
import org.junit.Test;

public class SmsUtilsTest {

	@After
	public void reset() {
		UegateSoap.submitReply = "0#@#1";
		UegateSoap.queryMoReply = "0#@#0";
	}

	@Test
	public void codeSentThroughTheSpringFactory() {
		LibraryExample.spring();
		// Cleared so that index 0 is this test's own message.
		UegateSoap.submitted.clear();

		assertTrue(SmsUtils.sendCode("13800000000", "6688"));
		String[] sms = UegateSoap.submitted.get(0);
		assertEquals("13800000000", sms[0]);
		assertTrue(sms[1].contains("验证码是：6688，"));

		UegateSoap.submitReply = "-1#@#余额不足";
		assertFalse(SmsUtils.sendCode("13800000000", "6688"));
		// An empty gateway reply also counts as a failed send.
		UegateSoap.submitReply = "";
		assertFalse(SmsUtils.sendCode("13800000000", "6688"));
	}

	@Test
	public void balance() {
		UegateSoap.queryMoReply = "0#@#800";
		// A queried figure of 800 has to come out as a balance of 10.0.
		assertEquals(10.0, new YouYiSmsSupporter().getBalance(), 0);
	}
}
