/*
 * Static string helpers: a null-or-empty test, a hex MD5 digest, a check for percent-encoded
 * UTF-8, JSON quoting, and format checks for email, nickname and password. Each check rejects null
 * or empty input before running its precompiled pattern.
 */
package com.quaviro.tools.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 字符串工具: 判空, MD5, JSON 取值加引号, 邮箱/昵称/密码检查.
 */
public class StringUtils
{
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	// 昵称: 汉字, 字母, 数字, 下划线和减号
	private static final Pattern NICK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]+$");
	// 密码: 6-16 位可见 ASCII 字符
	private static final Pattern PSW = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
	private static final Pattern PERCENT = Pattern.compile("%[0-9A-Fa-f]{2}");

	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/** 32 位小写十六进制 MD5; null 按空串算 */
	public static String getMD5(String str)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
			{
				// Each byte gives two hex digits, high nibble first; masking with 0xf removes the
				// sign, so byte -1 becomes "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			LogUtil.e("getMD5:" + e.getMessage());
			// Any failure is logged and yields an empty string, not null.
			return "";
		}
	}

	public static String getUTF8(String str)
	{
		if (str == null)
			return "";
		// Encodes to UTF-8 and decodes back, so characters the encoder cannot map, such as
		// unpaired surrogates, return as its replacement; other text is unchanged.
		return new String(str.getBytes(Charset.forName("UTF-8")), Charset.forName("UTF-8"));
	}

	/**
	 * 是否是 URL 编码 (%XX) 的 UTF-8 文本: 含 %XX, 且解出的字节是合法的 UTF-8.
	 */
	public static boolean isUTF8(String str)
	{
		if (isEmpty(str) || !PERCENT.matcher(str).find())
			return false;
		// Each char adds at most one byte (a %XX triple adds one), so the string length is always
		// enough capacity.
		ByteBuffer bytes = ByteBuffer.allocate(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (c == '%')
			{
				// A '%' needs two more chars after it; "ab%4" fails here.
				if (i + 2 >= str.length())
					return false;
				int hi = Character.digit(str.charAt(i + 1), 16);
				int lo = Character.digit(str.charAt(i + 2), 16);
				if (hi < 0 || lo < 0)
					return false;
				bytes.put((byte) ((hi << 4) | lo));
				// Skips the two hex digits, so with the loop's own i++ the next char read follows
				// the triple; "%E4%B8%AD" becomes the bytes E4 B8 AD.
				i += 2;
			}
			else if (c > 0x7f)
			{
				// A raw non-ASCII char means the text is not purely percent-encoded, so it is
				// rejected before decoding.
				return false;
			}
			else
			{
				bytes.put((byte) c);
			}
		}
		bytes.flip();
		try
		{
			// REPORT makes the decoder throw instead of substituting, so a lone "%FF" returns
			// false.
			Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(bytes);
			return true;
		}
		catch (CharacterCodingException e)
		{
			return false;
		}
	}

	/** 加上双引号, 作为拼接 JSON 时的字符串值; null 按空串算 */
	public static String markStr(String str)
	{
		return "\"" + (str == null ? "" : str) + "\"";
	}

	public static boolean emailCheck(String email)
	{
		return !isEmpty(email) && EMAIL.matcher(email).matches();
	}

	public static boolean checkNickName(String name)
	{
		return !isEmpty(name) && NICK_NAME.matcher(name).matches();
	}

	public static boolean checkPsw(String psw)
	{
		return !isEmpty(psw) && PSW.matcher(psw).matches();
	}
}
