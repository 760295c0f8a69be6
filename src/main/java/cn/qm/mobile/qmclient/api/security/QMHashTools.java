/*
 * Hashes a string's default-charset bytes with SHA-1 and returns the 20-byte digest as 40
 * lowercase hex characters.
 */
package cn.qm.mobile.qmclient.api.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 哈希工具
 */
public class QMHashTools {

	/**
	 * 获取SHA-1值（小写十六进制）
	 */
	public static String getSHA1(String str) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes());
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// %02x prints a negative byte unsigned, so -1 becomes "ff" and 10 becomes "0a".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
