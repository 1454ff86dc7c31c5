/*
 * Wraps javax.crypto DES in two styles: encrypt and decrypt build a key through DESKeySpec and use
 * the provider's default "DES" transformation, while encryptDES and decryptDES use raw key bytes
 * with DES/CBC/PKCS5Padding and the shared iv. byte2hex and hex2byte turn ciphertext into
 * upper-case hex text and back so it can travel as a string; AppHelper uses encryptDES, decryptDES
 * and both hex helpers. The String overloads of encrypt and decrypt apply the class key constant
 * and return null on any failure.
 */
package com.obdebex.apputil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {
	/**
	 * 密码加密key值
	 */
	private static final String PASSWORD_CRYPT_KEY = "CHANGEME";
	private final static String DES = "DES";
	/**
	 * Shared by encryptDES and decryptDES; changing it makes ciphertext produced earlier
	 * undecryptable.
	 */
	private static byte[] iv = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

	/**
	 * 解密密码
	 * 
	 * @param message
	 * @return
	 */
	public final static String decrypt(String message) {
		String decryptStr = null;

		try {
			// Hex text is turned into bytes, decrypted, and decoded with the default charset; any
			// exception, including odd-length hex, gives null.
			decryptStr = new String(decrypt(
					hex2byte(message.getBytes()),
					PASSWORD_CRYPT_KEY.getBytes()));
		} catch (Exception e) {
			decryptStr = null;
		}

		return decryptStr;
	}

	/**
	 * 加密密码
	 * 
	 * @param message
	 * @return
	 */
	public final static String encrypt(String message) {
		String encryptStr = null;

		try {
			// A null message or any cipher failure gives null instead of throwing.
			encryptStr = byte2hex(encrypt(message.getBytes(),
					PASSWORD_CRYPT_KEY.getBytes()));
		} catch (Exception e) {
			encryptStr = null;
		}

		return encryptStr;
	}

	/**
	 * 
	 * @param src
	 *            数据源
	 * @param key
	 *            密钥，长度必须是8的倍数
	 * @return 返回加密后的数据
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] src, byte[] key) throws Exception {
		// Mode and padding are the provider defaults for "DES", so decrypt must run on a provider
		// with the same defaults.
		SecureRandom sr = new SecureRandom();
		// 从原始密钥数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		// 现在，获取数据并加密
		// 正式执行加密操作
		return cipher.doFinal(src);
	}

	/**
	 * 
	 * @param src
	 *            数据源
	 * @param key
	 *            密钥，长度必须是8的倍数
	 * @return
	 * @throws Exception
	 */
	public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
		SecureRandom sr = new SecureRandom();
		// 从原始密钥数据创建一个DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		// 现在，获取数据并解密
		// 正式执行解密操作
		return cipher.doFinal(src);
	}

	/**
	 * 加密
	 * 
	 * @param message
	 *            加密string
	 * @param secretKey
	 *            密钥 必须8个字节
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptDES(String message, String secretKey)
			throws Exception {

		// The same IV is used on every call, so decryptDES can reverse the output without the IV
		// being sent alongside it.
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		// Key bytes use the default charset here and UTF-8 in decryptDES; Android's default
		// charset is UTF-8, so both produce the same key.
		SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);

		// PKCS5 padding rounds up to the next multiple of 8: a 5-byte message gives 8 bytes of
		// ciphertext, and an 8-byte message gives 16.
		return cipher.doFinal(message.getBytes("UTF-8"));
	}

	/**
	 * 解密
	 * 
	 * @param message
	 * @param secretKey
	 * @return
	 */
	public static String decryptDES(byte[] message, String secretKey)
			throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key = new SecretKeySpec(secretKey.getBytes("UTF-8"),
				"DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);

		// A different key or IV, or corrupted input, makes doFinal throw, and the exception
		// propagates.
		byte decryptedData[] = cipher.doFinal(message);

		return new String(decryptedData, "UTF-8");
	}

	/**
	 * 二行制转字符串
	 * 
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF maps negative bytes to 0..255, so -1 gives "ff" and 5 gives "5",
			// which is padded to "05" below.
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;

		}

		return hs.toUpperCase();
	}

	public static byte[] hex2byte(byte[] b) {
		// Two hex characters make one byte, so odd-length input is rejected.
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException("长度不是偶数");

		byte[] b2 = new byte[b.length / 2];

		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);

			// Each character pair is parsed base 16 in either case: "0A" gives 10, and "FF" gives
			// 255, which the cast stores as -1; non-hex characters throw NumberFormatException.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}

		return b2;
	}

	public static void main(String[] args) {
		try {
			String key = "12345678";

			String msg = "abcd";
			System.out.println(key.getBytes().length);
			System.out.println("" + byte2hex(encrypt(msg.getBytes(), key.getBytes())));
			System.out.println("" + new String(decrypt(hex2byte("".getBytes()),
					key.getBytes())));

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
