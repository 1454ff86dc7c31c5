/*
 * Checks the RequestUtils helpers on one mock GET request that has a context path, several
 * parameters and proxy headers.
 */
package cn.obdebex.framework.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestUtilsTest {

	@Test
	public void requestHelpers() {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/app/user/list.action");
		req.setContextPath("/app");
		req.addParameter("a", "1", "2");
		req.addParameter("b", new String[0]);
		req.addHeader("X-Requested-With", "XMLHttpRequest");
		req.addHeader("x-forwarded-for", "unknown");
		req.addHeader("Proxy-Client-IP", " 10.0.0.9 , 10.0.0.1");

		// Multiple values are joined with a comma, and an empty value array gives an empty string.
		assertEquals("{a=1,2, b=}", RequestUtils.getParameterMap(req).toString());
		assertTrue(RequestUtils.isAjax(req) && RequestUtils.isGet(req));
		assertFalse(RequestUtils.isJson(req));
		// Both the context path and the suffix are stripped from the URI.
		assertEquals("/user/list", RequestUtils.getResourceNoSuffix(req));
		assertEquals(".action", RequestUtils.getSuffix(req));
		// An x-forwarded-for of unknown is skipped, and the first entry of Proxy-Client-IP is
		// trimmed and used.
		assertEquals("10.0.0.9", RequestUtils.getClientIP(req));

		// The content-type check ignores case and is not an exact match for application/json.
		req.addHeader("content-type", "Application/JSON-rpc");
		assertTrue(RequestUtils.isJson(req));
	}

}
