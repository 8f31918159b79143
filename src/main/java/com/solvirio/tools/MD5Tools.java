/*
 * Encrypts a string with DES and writes the ciphertext as uppercase hexadecimal; decryption parses
 * hex back to bytes and DES-decrypts them. Both directions use the fixed PASSWORD_CRYPT_KEY. The
 * public methods swallow every exception and return null, so callers must treat null as failure.
 */
package com.solvirio.tools;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密工具 密码保存在数据库 本地时 保存密文
 *
 */
public class MD5Tools {
	/**
	 * 加密算法
	 */
	private static final String DES = "DES";

	// 加密密钥
	private static final String PASSWORD_CRYPT_KEY = "";

	/**
	 * 加密
	 * 
	 * @param src
	 *            数据源
	 * @param key
	 *            密钥，长度至少为8字节
	 * @return 返回加密后的数据
	 * @throws Exception
	 */
	private static byte[] encrypt(byte[] src, byte[] key) throws Exception {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance(DES);
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		// 正式执行加密操作
		return cipher.doFinal(src);
	}

	/**
	 * 
	 * 解密
	 * 
	 * @param src
	 *            数据源
	 * @param key
	 *            密钥，长度至少为8字节
	 * @return 返回解密后的原始数据
	 * @throws Exception
	 */
	private static byte[] decrypt(byte[] src, byte[] key) throws Exception {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建一个DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		// 一个SecretKey对象
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance(DES);
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		// 正式执行解密操作
		return cipher.doFinal(src);
	}

	/**
	 * 解密
	 * @param data
	 * @return
	 */
	public static final String decrypt(String data) {
		try {
			// Any failure, such as odd-length or non-hex input or a rejected key or padding, lands
			// in the empty catch and yields null; the decrypted bytes become text in the platform
			// default charset.
			return new String(decrypt(hex2byte(data.getBytes()),
					PASSWORD_CRYPT_KEY.getBytes()));
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * 加密
	 * @param passWord
	 * @return
	 */
	public static final String encrypt(String passWord) {
		try {
			// The input is encoded with the platform default charset, and any exception yields
			// null.
			return byte2hex(encrypt(passWord.getBytes(),
					PASSWORD_CRYPT_KEY.getBytes()));
		} catch (Exception e) {
		}
		return null;
	}

	/*
	 * 二进制转十六进制字符串
	 */
	private static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0XFF turns the signed byte into 0–255; for example, byte -1 becomes 255
			// and prints as ff.
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) {
				hs = hs + "" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		return hs.toUpperCase();
	}

	private static byte[] hex2byte(byte[] b) {
		// Each byte needs two hex characters, so an odd length is rejected, and the public decrypt
		// turns that into null.
		if ((b.length % 2) != 0) {
			throw new IllegalArgumentException("");
		}
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// Each pair is parsed in base 16, so 3F gives 63; values above 127 wrap when cast, so
			// FF becomes -1.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}
}
