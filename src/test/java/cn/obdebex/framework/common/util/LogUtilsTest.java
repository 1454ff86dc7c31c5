/*
 * Verifies that LogUtils logs through the calling class's log4j logger. A capturing appender
 * records the logger name, level, message and calling method, the INFO level drops the debug call,
 * and get(this) returns that same logger.
 */
package cn.obdebex.framework.common.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogUtilsTest {

	@Test
	public void logsForTheCallingClassAtItsLevel() {
		final List<String> got = new ArrayList<String>();
		Logger logger = Logger.getLogger(LogUtilsTest.class);
		// With INFO set on this logger, the debug message below must never reach the appender.
		logger.setLevel(Level.INFO);
		logger.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				// The method name shows that the recorded location is the test method and not
				// LogUtils itself.
				got.add(e.getLoggerName() + " " + e.getLevel() + " " + e.getMessage()
						+ " " + e.getLocationInformation().getMethodName());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});

		LogUtils.info("开始");
		LogUtils.debug("dropped below INFO");
		LogUtils.error(new IllegalStateException("坏了"));

		assertEquals("[" + LogUtilsTest.class.getName() + " INFO 开始 logsForTheCallingClassAtItsLevel, "
				+ LogUtilsTest.class.getName() + " ERROR 坏了 logsForTheCallingClassAtItsLevel]", got.toString());
		assertEquals(logger, LogUtils.get(this));
	}
}
