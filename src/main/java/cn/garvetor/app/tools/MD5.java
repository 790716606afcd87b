/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 upper-case hex characters.
 * Null input gives an empty string.
 */
package cn.garvetor.app.tools;

import java.security.MessageDigest;

public class MD5 {
	public static String md5(String str) {
		if (str != null) {
			// 用来将字节转换成16进制表示的字符
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			// 用字节表示消息摘要
			byte[] tmp;
			try {
				// 获得一个MD5转换器
				MessageDigest md5 = MessageDigest.getInstance("MD5");

				// 使用指定的字节更新摘要
				md5.update(str.getBytes("utf-8"));
				tmp = md5.digest();

				// 每个字节用16进制表示的话，使用两个字符，所以表示消息摘要需要16*2位
				char[] mstr = new char[16 * 2];
				// 表示转换结果中对应的字符位置
				int k = 0;
				// 从第一个字节开始，对每一字节进行16进制转换
				for (int i = 0; i < 16; i++) {
					// 取第i字节
					byte b = tmp[i];
					// 取字节中高4位的数字转换，>>>为逻辑右移，无符号右移，将符号位一起右移
					mstr[k++] = hexDigits[b >>> 4 & 0xf];
					// 取字节中低4位的数字转换
					mstr[k++] = hexDigits[b & 0xf];
				}

				// 换后的结果转换为字符串
				return new String(mstr).toUpperCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when the digest step throws; the stack trace is printed first.
			return null;
		} else {
			return "";
		}
	}
}
