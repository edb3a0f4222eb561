/*
 * Turns strings into lowercase hexadecimal digests with MessageDigest, and scrambles strings into
 * random letters. hexDigest and hexDigestWithCharset encode the input with a charset from the
 * table and format the digest through formatHex. hexDigestDefaultCharset uses the platform default
 * charset and toHexString instead. On an exception each digest method logs the first six input
 * characters and returns null, so callers must handle null.
 */
package com.selleto.android;

import java.security.MessageDigest;
import java.util.Formatter;

final class HashUtil
{


	private static final String[] strings;

	static 
	{
		// Decodes the string table: every chunk is XOR-ed by position, and the character
		// following a chunk gives the length of the next one.
		String table[] = new String[11];
		// count is the next free slot of table, which holds the eleven entries read below as
		// strings[0] to strings[10].
		int count = 0;
		String source = "";
		int length = source.length();
		int chunkLength = 13;
		int offset = -1;
		boolean lastSource = false;
		while (true)
		{
			int start = offset + 1;
			char chars[] = source.substring(start, start + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 117;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 9;
					break;
				}
				chars[index] = (char)(mask ^ chars[index]);
			}
			table[count] = (new String(chars)).intern();
			count++;
			offset = start + chunkLength;
			if (offset < length)
			{
				chunkLength = source.charAt(offset);
				continue;
			}
			if (lastSource)
			{
				break;
			}
			// the table continues in a second encoded string
			lastSource = true;
			source = "";
			length = source.length();
			chunkLength = 10;
			offset = -1;
		}
		strings = table;
	}
	static String hexDigest(String s)
	{
		String result = null;
		try
		{
			MessageDigest messagedigest = MessageDigest.getInstance(strings[7]);
			messagedigest.reset();
			messagedigest.update(s.getBytes(strings[1]));
			result = formatHex(messagedigest.digest());
		}
		catch (Exception exception)
		{
			// The message is assembled from table entries around the first six characters of s,
			// and result stays null.
			SelletoLogger.error((new StringBuilder(strings[10])).append(s.substring(0, 6)).append(strings[8]).toString(), exception);
		}
		return result;
	}

	private static String formatHex(byte data[])
	{
		int guard = SelletoProperties.guard;
		Formatter formatter = new Formatter();
		for (int index = 0; index < data.length; index++)
		{
			formatter.format(strings[3], Byte.valueOf(data[index]));
			if (guard != 0)
			{
				break;
			}
		}
		String s = formatter.toString();
		// The text is read out before close, since a closed Formatter can no longer be read.
		formatter.close();
		return s;
	}

	static String hexDigestWithCharset(String s)
	{
		String result = null;
		try
		{
			MessageDigest messagedigest = MessageDigest.getInstance(strings[2]);
			messagedigest.reset();
			messagedigest.update(s.getBytes(strings[4]));
			result = formatHex(messagedigest.digest());
		}
		catch (Exception exception)
		{
			SelletoLogger.error((new StringBuilder(strings[5])).append(s.substring(0, 6)).append(strings[9]).toString(), exception);
		}
		return result;
	}

	static String toHexString(byte data[])
	{
		StringBuilder stringbuilder = new StringBuilder();
		for (byte b : data)
		{
			// Adding 256 gives three hex digits, and dropping the first leaves exactly two with a
			// leading zero. Byte 0x0A gives 266, which is "10a" and then "0a". Byte -1 gives 255 +
			// 256 = 511, which is "1ff" and then "ff".
			stringbuilder.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
		}
		return stringbuilder.toString();
	}

	static String hexDigestDefaultCharset(String s)
	{
		String result = null;
		try
		{
			MessageDigest messagedigest = MessageDigest.getInstance(strings[6]);
			// getBytes() uses the platform default charset, so the digest of the same text can
			// differ between platforms.
			messagedigest.update(s.getBytes());
			result = toHexString(messagedigest.digest());
		}
		catch (Exception exception)
		{
			SelletoLogger.error((new StringBuilder(strings[5])).append(s.substring(0, 6)).append(strings[0]).toString(), exception);
		}
		return result;
	}

	static String randomizeChars(String s)
	{
		int guard = SelletoProperties.guard;
		String result = "";
		for (int index = 0; index < s.length(); index++)
		{
			char c = s.charAt(index);
			// Math.random() * 26 lies in [0, 26), so the cast gives 0 to 25 and the character
			// falls from 'a' (97) to 'z' (122).
			char c1 = (char)((int)(Math.random() * 26D) + 97);
			// Position index always holds c, so the picked character is always c1, and each output
			// character is a fresh random letter.
			result = result + s.replace(c, c1).charAt(index);
			if (guard != 0)
			{
				break;
			}
		}
		return result;
	}
}
