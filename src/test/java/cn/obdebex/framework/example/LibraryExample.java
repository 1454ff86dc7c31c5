/*
 * Provides the helpers the tests share. These are a Spring context built from the example XML, a
 * Struts2 filter over one shared mock servlet context, POST requests plus a call that runs one
 * through the filter, and a fully filled pay order. main chains them in a fixed order: Spring
 * first, then Struts2, then SMS and payment. The Spring context has to exist before SmsUtils or
 * SpringContextUtils.getBean are used. PayStandIn has to be started before pay, and at the end it
 * is stopped together with the filter and the context.
 */
package cn.obdebex.framework.example;

import cn.obdebex.framework.common.util.SpringContextUtils;
import cn.obdebex.framework.sms.support.youyi.UegateSoap;
import cn.obdebex.framework.sms.util.SmsUtils;
import cn.obdebex.framework.weixin.payment.protocol.PayParam;
import cn.obdebex.framework.weixin.payment.protocol.PayResult;
import cn.obdebex.framework.weixin.payment.service.WxPaymentService;
import cn.obdebex.framework.weixin.payment.util.WxPaymentConstant;

import java.util.Arrays;

import org.apache.struts2.dispatcher.filter.StrutsPrepareAndExecuteFilter;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import standin.PayStandIn;

/**
 * Does the host's part for cn.obdebex.framework: a Spring context, Struts2's own filter over mock
 * servlet objects, an SMS code through SmsUtils (SOAP client stand-in) and a unified order sent to
 * PayStandIn. Run with the hosts file stubs/server/hosts (see README).
 */
public class LibraryExample {
	/**
	 * Payment tests start PayStandIn with this key and sign orders with it; an order signed with
	 * any other key is expected to be refused.
	 */
	public static final String MERCHANT_KEY = "0123456789abcdef0123456789abcdef";
	/**
	 * The filter and every request are built on this one context.
	 */
	static final MockServletContext servletContext = new MockServletContext();

	/**
	 * Each call builds a new context. main closes the one it gets; the tests leave theirs open.
	 */
	public static ClassPathXmlApplicationContext spring() {
		return new ClassPathXmlApplicationContext("cn/obdebex/framework/example/applicationContext.xml");
	}

	public static StrutsPrepareAndExecuteFilter struts() throws Exception {
		MockFilterConfig config = new MockFilterConfig(servletContext, "struts2");
		// The example's action file is listed after the Struts defaults and plugin configuration.
		config.addInitParameter("config", "struts-default.xml,struts-plugin.xml,cn/obdebex/framework/example/struts-example.xml");
		StrutsPrepareAndExecuteFilter filter = new StrutsPrepareAndExecuteFilter();
		filter.init(config);
		return filter;
	}

	public static MockHttpServletRequest request(String path) {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", path);
		// The mock's servlet path is empty unless set, and Struts2 maps the action from it, so the
		// path is set twice.
		request.setServletPath(path);
		return request;
	}

	public static MockHttpServletResponse call(StrutsPrepareAndExecuteFilter struts, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// An empty MockFilterChain ends the chain, so the response holds only what Struts2 wrote.
		struts.doFilter(request, response, new MockFilterChain());
		return response;
	}

	/**
	 * key, jsapiTicket and pageUrl are used by the service to sign the answer; the payment test
	 * shows that key and jsapiTicket are not sent in the order.
	 */
	public static PayParam order(String key) {
		PayParam p = new PayParam();
		p.setAppid("wx0000000000000001");
		p.setMch_id("1000000001");
		p.setKey(key);
		p.setBody("护理卡充值");
		p.setOut_trade_no("T20240101001");
		p.setTotal_fee(100);
		p.setSpbill_create_ip("127.0.0.1");
		p.setNotify_url("http://m.service.example/notify.do");
		p.setTrade_type(WxPaymentConstant.TradeType.GZH.id);
		p.setOpenid("o-user");
		p.setJsapiTicket("ticket");
		p.setPageUrl("http://m.service.example/pay.do");
		return p;
	}

	/**
	 * The Spring context is created first because the SMS and payment calls below go through beans
	 * looked up in it.
	 */
	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext spring = spring();
		StrutsPrepareAndExecuteFilter struts = struts();

		MockHttpServletRequest req = request("/hello.do");
		req.addParameter("name", "张三");
		System.out.println("Struts2 /hello.do name=张三 -> DataResult: " + call(struts, req).getContentAsString());

		req = request("/customer.do");
		req.setContentType("application/json");
		// The JSON body is bound like form fields: name goes to the action and pageNo to its page.
		req.setContent("{\"name\":\"李四\",\"pageNo\":2}".getBytes("UTF-8"));
		System.out.println("Struts2 /customer.do JSON body -> JSONResult: " + call(struts, req).getContentAsString());

		boolean sent = SmsUtils.sendCode("13800000000", "6688");
		// UegateSoap records each submitted message, so entry 0 is the one just sent.
		System.out.println("SMS code: " + sent + ", gateway got " + Arrays.toString(UegateSoap.submitted.get(0)));
		// This changes a static reply, so every later send in the same JVM sees it until it is
		// reset.
		UegateSoap.submitReply = "-1#@#余额不足";
		System.out.println("SMS code with gateway reply -1: " + SmsUtils.sendCode("13800000000", "6688"));

		PayStandIn.start(MERCHANT_KEY);
		try {
			PayResult r = SpringContextUtils.getBean(WxPaymentService.class).pay(order(MERCHANT_KEY));
			System.out.println("WeChat unified order: " + r.getReturn_code() + "/" + r.getResult_code() + " prepay_id="
					+ r.getPrepay_id() + " paySign=" + r.getPaySign() + " signature=" + r.getSignature());
			// The same order signed with the wrong key comes back with a failure code and message.
			r = SpringContextUtils.getBean(WxPaymentService.class).pay(order("wrong-key"));
			System.out.println("WeChat unified order, wrong key: " + r.getReturn_code() + " " + r.getReturn_msg());
		} finally {
			PayStandIn.stop();
			struts.destroy();
			spring.close();
		}
	}
}
