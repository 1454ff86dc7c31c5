/*
 * Sends mock requests through one real Struts2 filter shared by the class. It checks that form,
 * JSON and multipart bodies are bound into CustomerAction, and that string, object and map results
 * are written out as the expected text or JSON.
 */
package cn.obdebex.framework.web.struts2;

import static cn.obdebex.framework.example.LibraryExample.call;
import static cn.obdebex.framework.example.LibraryExample.request;
import static org.junit.Assert.assertEquals;

import cn.obdebex.framework.example.LibraryExample;

import org.apache.struts2.dispatcher.filter.StrutsPrepareAndExecuteFilter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The action base, BindInterceptor and the three results, run in Struts2's own filter. */
public class Struts2ResultsTest {
	/**
	 * Created once in init and destroyed in destroy, because starting the filter loads the whole
	 * configuration.
	 */
	static StrutsPrepareAndExecuteFilter struts;

	@BeforeClass
	public static void init() throws Exception {
		struts = LibraryExample.struts();
	}

	@AfterClass
	public static void destroy() {
		struts.destroy();
	}

	@Test
	public void formParametersBoundAndTextAnswers() throws Exception {
		MockHttpServletRequest req = request("/hello.do");
		req.addParameter("name", "张三");
		MockHttpServletResponse res = call(struts, req);
		assertEquals("你好，张三", res.getContentAsString());
		// A string result is written as UTF-8 HTML text.
		assertEquals("text/html;charset=UTF-8", res.getContentType());

		req = request("/echo.do");
		req.addParameter("name", "王五");
		// echo.do has to answer with the same greeting form for its own name parameter.
		assertEquals("你好，王五", call(struts, req).getContentAsString());

		// an object result goes out as JSON, the page bound from its parameters
		req = request("/page.do");
		req.addParameter("pageNo", "3");
		// pageSize was never sent, so its default of 20 appears in the output.
		assertEquals("{\"pageNo\":3,\"pageSize\":20}", call(struts, req).getContentAsString());
	}

	@Test
	public void jsonBodyBoundAndJsonAnswers() throws Exception {
		MockHttpServletRequest req = request("/customer.do");
		req.setContentType("application/json; charset=UTF-8");
		req.setContent("{\"name\":\"李四\",\"pageNo\":2}".getBytes("UTF-8"));
		// With two forwarded addresses, only the first is taken as the client IP.
		req.addHeader("x-forwarded-for", "10.1.2.3, 10.0.0.1");
		String json = call(struts, req).getContentAsString();
		// The epoch date is written in the local time zone with the pattern yyyy-MM-dd HH:mm:ss,
		// so the expected text is formatted the same way instead of being fixed.
		assertEquals("{\"name\":\"李四\",\"pageNo\":2,\"since\":\""
				+ new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(0))
				+ "\",\"ip\":\"10.1.2.3\"}", json);
	}

	@Test
	public void fileBound() throws Exception {
		MockHttpServletRequest req = request("/upload.do");
		req.setContentType("multipart/form-data; boundary=XyZ");
		// The text part fills name and the file part fills photo and photoFileName; the 5-byte
		// content 12345 gives a length of 5.
		req.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n张三\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"head.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n12345\r\n--XyZ--\r\n").getBytes("UTF-8"));
		assertEquals("张三 head.png 5", call(struts, req).getContentAsString());
	}
}
