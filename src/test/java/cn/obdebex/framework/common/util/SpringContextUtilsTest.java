/*
 * Starts the example Spring context and checks SpringContextUtils lookups by name, class and
 * interface. It also checks the null results for unknown beans and types, and event publishing
 * through that same context.
 */
package cn.obdebex.framework.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.obdebex.framework.example.LibraryExample;
import cn.obdebex.framework.sms.factory.SimpleSmsFactory;
import cn.obdebex.framework.sms.factory.SmsFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;

public class SpringContextUtilsTest {

	@Test
	public void beansAndEvents() {
		// The lookups below rely on the context that this call creates, so it has to come first.
		LibraryExample.spring();
		SimpleSmsFactory factory = SpringContextUtils.getBean("smsFactory");
		assertSame(factory, SpringContextUtils.getBean(SimpleSmsFactory.class));
		assertSame(factory, SpringContextUtils.getBean("smsFactory", SmsFactory.class));
		assertEquals(factory, SpringContextUtils.getBeanMap(SmsFactory.class).get("smsFactory"));
		assertEquals(1, SpringContextUtils.getBeanList(SmsFactory.class).size());
		// An unknown name or a type with no beans yields null, not an exception or an empty map.
		assertNull(SpringContextUtils.getBean("noSuchBean"));
		assertNull(SpringContextUtils.getBeanMap(Runnable.class));

		final List<Object> heard = new ArrayList<Object>();
		((ConfigurableApplicationContext) SpringContextUtils.getApplicationContext())
				.addApplicationListener((ApplicationListener<ApplicationEvent>) e -> heard.add(e.getSource()));
		SpringContextUtils.fireEvent(new ApplicationEvent("下单") {
		});
		assertEquals("[下单]", heard.toString());
	}
}
