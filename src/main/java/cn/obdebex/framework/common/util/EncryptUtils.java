/*
 * Hashes a string with MD5 or SHA-1 through MessageDigest and renders the digest as lowercase hex,
 * wrapping any checked failure in a RuntimeException.
 */
package cn.obdebex.framework.common.util;

import java.security.MessageDigest;

/**
 * 摘要工具: MD5 与 SHA1, 结果为小写十六进制
 */
public class EncryptUtils {

	public static String MD5Encode(String origin, String charsetname) {
		return encode("MD5", origin, charsetname);
	}

	public static String SHAEncode(String origin) {
		return encode("SHA-1", origin, "UTF-8");
	}

	private static String encode(String algorithm, String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] bytes = CheckUtils.isEmpty(charsetname) ? origin.getBytes() : origin.getBytes(charsetname);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(bytes)) {
				// Each byte becomes two hex digits, high nibble first; masking with 0xf drops sign
				// extension, so byte -1 yields ff.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
