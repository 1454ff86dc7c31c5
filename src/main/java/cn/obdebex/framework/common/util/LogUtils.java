package cn.obdebex.framework.common.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class LogUtils {
	public static Logger get(Object obj) {
		return get(obj.getClass());
	}

	public static Logger get(Class<?> clazz) {
		return get(clazz.getName());
	}

	public static Logger get(String name) {
		return Logger.getLogger(name);
	}

	public static void info(Object message) {
		log(Level.INFO, message, null);
	}

	public static void warn(Object message) {
		log(Level.WARN, message, null);
	}

	public static void debug(Object message) {
		log(Level.DEBUG, message, null);
	}

	public static void error(Object message) {
		log(Level.ERROR, message, null);
	}

	public static void error(Throwable throwable) {
		log(Level.ERROR, throwable.getMessage(), throwable);
	}

	public static void error(Object message, Throwable throwable) {
		log(Level.ERROR, message, throwable);
	}

	public static void log(Level level, Object message, Throwable throwable) {
		// Logs on behalf of the calling class rather than LogUtils
		StackTraceElement[] stes = Thread.currentThread().getStackTrace();
		Logger logger;
		// Frame 2 is whoever called log; when that is a LogUtils wrapper such as info, the real
		// caller is frame 3.
		if (stes[2].getClassName().equals(LogUtils.class.getName()))
			logger = get(stes[3].getClassName());
		else {
			logger = get(stes[2].getClassName());
		}

		if (logger != null) {
			int logLevel = Priority.ERROR_INT;
			if (level.equals(Level.INFO)) {
				logLevel = Priority.INFO_INT;
			} else if (level.equals(Level.WARN)) {
				logLevel = Priority.WARN_INT;
			} else if (level.equals(Level.DEBUG)) {
				logLevel = Priority.DEBUG_INT;
			} else if (level.equals(Level.ERROR)) {
				logLevel = Priority.ERROR_INT;
			} else {
				logLevel = -1;
			}

			if ((logLevel != -1)
					&& (logger.getLoggerRepository().isDisabled(logLevel)))
				return;

			// The event goes to the appenders only when level is at or above the logger's
			// effective level.
			if (level.isGreaterOrEqual(logger.getEffectiveLevel())) {
				// Passing LogUtils as the category class lets log4j skip these frames when it
				// records the caller's location.
				logger.callAppenders(new LoggingEvent(LogUtils.class.getName(),
						logger, level, message, throwable));
			}
		}
	}
}
