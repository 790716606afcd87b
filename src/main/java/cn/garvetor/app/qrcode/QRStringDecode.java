/*
 * Repairs text that was read as ISO-8859-1 by turning it back into bytes and reading them again as
 * UTF-8 or GB2312. The one-argument decode chooses the charset from the result. The three-argument
 * decode first filters the string through getType, where checkType classifies each char and
 * initType writes the chars it keeps into the static caw buffer; it then transcodes that buffer.
 * getType resets the static caw and disable fields at the start of every pass.
 */
package cn.garvetor.app.qrcode;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;

public class QRStringDecode {

	static boolean disable = false;
	static CharArrayWriter caw = new CharArrayWriter();
	
	public static String decode(String input) {
		String output = null;
		try {
			output = new String(input.getBytes("ISO-8859-1"), "UTF-8");
			// UTF-8 is kept when the UTF-8 reading contains no U+FFFD or U+FFFF char, or when the
			// input contains the marker checked by isSpecialCharacter.
			boolean use_utf8 = isChineseCharacter(output);
			boolean hasSpecialCharacter = isSpecialCharacter(input);
			if(hasSpecialCharacter) {
				use_utf8 = true;
			}
			if(!use_utf8) {
				// Fallback: the same ISO-8859-1 bytes are read as GB2312.
				output = new String(input.getBytes("ISO-8859-1"), "GB2312");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			output = null;
		}
		return output;

	}

	public static String decode(String str, String from, String to) {
		String decodeStr = null;
		try {
			getType(str);
			// caw now holds the filtered chars from getType, so this line must run after that
			// call.
			String filtered = new String(caw.toCharArray());
			decodeStr = new String(filtered.getBytes(from), to);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodeStr;
	}

	public enum CharType {
		DELIMITER, NUM, LETTER, CHINESE, OTHER
	}

	public static final boolean isSpecialCharacter(String chineseStr) {
		boolean isSpecialChnStr = false;
		if(chineseStr.contains("ï¿½"))
		{
			isSpecialChnStr = true;
		}
		return isSpecialChnStr;
	}
	
	public static final boolean isChineseCharacter(String chineseStr) {
		char[] ch = chineseStr.toCharArray();
		boolean isChnStr = true;
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];

			// Returns false as soon as any char is 65533 (U+FFFD, the replacement char that a
			// malformed UTF-8 decode produces) or 65535; every other value passes.
			if (!((c >= 0 && c<65533) || (c>65533 && c <65535))) {
				isChnStr = false;
				break;
			}
		}
		return isChnStr;
	}

	private static void initType(char c, int i, CharType t)
			throws UnsupportedEncodingException {
		switch (t) {
		case CHINESE:
			System.out.println("chinese");
			// Chinese chars are never written, but they mark that the next letter follows one.
			disable = true;
			break;
		case DELIMITER:
			caw.append(c);
			break;
		case NUM:
			caw.append(c);
			break;
		case LETTER:
			if (!disable || caw.size() == 0) {
				caw.append(c);
			} else {
				// A letter right after a Chinese char writes a copy of the last char written
				// instead of itself, so "a中b" filters to "aa".
				caw.append(caw.toCharArray()[caw.size() - 1]);
			}
			disable = false;
			break;
		case OTHER:
			System.out.println("other");
			caw.append(c);
			break;
		default:
			break;
		}
	}

	private static void getType(String str) {
		char[] c = str.toCharArray();
		caw = new CharArrayWriter();
		disable = false;
		try {
			for (int i = 0; i < c.length; i++) {
				initType(c[i], i, checkType(c[i]));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * CJK chars from 0x4E00 to 0x9FBB are CHINESE. Fullwidth and ASCII letters and digits are
	 * LETTER and NUM, and Latin-1 0xC0 to 0xFF are LETTER. The rest of those ranges are DELIMITER,
	 * and everything else, including space and control chars, is OTHER.
	 */
	private static CharType checkType(char c) {
		CharType t = CharType.DELIMITER;
		if (c >= 0x4e00 && c <= 0x9fbb) {
			t = CharType.CHINESE;
		} else if (c >= 0xff00 && c <= 0xffef) {
			if ((c >= 0xff21 && c <= 0xff3a) || (c >= 0xff41 && c <= 0xff5a)) {
				t = CharType.LETTER;
			} else if ((c >= 0xff10 && c <= 0xff19)) {
				t = CharType.NUM;
			} else {
				t = CharType.DELIMITER;
			}
		} else if (c >= 0x21 && c <= 0x7e) {
			if (c >= 0x30 && c <= 0x39) {
				t = CharType.NUM;
			} else if ((c >= 0x41 && c <= 0x5a) || (c >= 0x61 && c <= 0x7a)) {
				t = CharType.LETTER;
			} else {
				t = CharType.DELIMITER;
			}
		} else if (c >= 0xa1 && c <= 0xff) {
			if ((c >= 0xc0 && c <= 0xff)) {
				t = CharType.LETTER;
			} else {
				t = CharType.DELIMITER;
			}
		} else {
			t = CharType.OTHER;
		}
		return t;
	}

}
