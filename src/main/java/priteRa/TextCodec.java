/*
 * Converts between strings and bytes in a given charset, or in Charsets.DEFAULT when none is
 * given; null input returns null.
 */
package priteRa;

import java.nio.charset.Charset;

public class TextCodec {
	public static byte[] encode(String str, Charset c)
	{
		if (str == null)
		{
			return null;
		}
		else
		{
			return str.getBytes(c);
		}
	}
	
	public static byte[] encode(String str)
	{
		return encode(str, Charsets.DEFAULT);
	}
	
	public static String decode(byte[] data, Charset c)
	{
		return data == null ? null : new String(data, c);
	}
	
	public static String decode(byte[] data)
	{
		return decode(data, Charsets.DEFAULT);
	}
}
