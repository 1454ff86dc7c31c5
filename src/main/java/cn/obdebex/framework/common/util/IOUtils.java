/*
 * Stream helpers: a close that swallows IOException, and a reader drain that copies 4096-char
 * chunks until read returns -1.
 */
package cn.obdebex.framework.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * 流工具
 */
public class IOUtils {

	/**
	 * 关闭流, null 和关闭时的异常都忽略
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	public static String toString(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) != -1) {
			// Only the n chars actually read are appended; the rest of buf still holds stale data.
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}
}
