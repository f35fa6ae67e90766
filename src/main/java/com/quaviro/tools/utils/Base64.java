/*
 * Forwards Base64 encoding straight to the Android platform encoder, with the same flag values.
 */
package com.quaviro.tools.utils;

/**
 * 与 android.util.Base64 同一套接口, 交给它来做 (flags 同义, 2 = NO_WRAP).
 */
public class Base64
{
	public static String encodeToString(byte[] input, int flags)
	{
		return android.util.Base64.encodeToString(input, flags);
	}
}
