/*
 * Encrypts and decrypts byte arrays with symmetric keys that travel as URL-safe Base64 text.
 * generateEncodedKey produces such a key string through generateKey. encrypt and decrypt turn the
 * string back into a key with parseKey, build a Cipher in createCipher and run doFinal over the
 * whole buffer. The Base64 variants wrap them for text transport. Algorithm, transformation and
 * charset names come from the strings table that the static initializer fills, and checked
 * exceptions leave through sneakyThrow unchecked.
 */
package com.selleto.android;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil
{

	private static final String[] strings;

	static 
	{
		// Decodes the string table: every chunk is XOR-ed by position, and the character
		// following a chunk gives the length of the next one.
		String table[] = new String[6];
		int count = 0;
		String source = "";
		int length = source.length();
		int chunkLength = 3;
		int offset = -1;
		boolean lastSource = false;
		while (true)
		{
			int start = offset + 1;
			char chars[] = source.substring(start, start + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				// The mask repeats every seven characters and restarts with each chunk, so index 9
				// gets the same mask as index 2, namely 2.
				switch (index % 7)
				{
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 28;
					break;
				default:
					mask = 58;
					break;
				}
				chars[index] = (char)(mask ^ chars[index]);
			}
			table[count] = (new String(chars)).intern();
			count++;
			// offset now points at the length character after the chunk, and the next chunk begins
			// one past it.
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
			chunkLength = 5;
			offset = -1;
		}
		strings = table;
	}

	/**
	 * Draws a new key from KeyGenerator with a fresh SecureRandom. If that throws, it returns
	 * instead a key built from the Base64 text in strings[3] under the algorithm name in
	 * strings[1].
	 */
	public static SecretKey generateKey()
	{
		SecretKey secretkey;
		try
		{
			SecureRandom cryptographicallysecurerandom = new SecureRandom();
			KeyGenerator keygenerator = KeyGenerator.getInstance(strings[0]);
			keygenerator.init(cryptographicallysecurerandom);
			secretkey = keygenerator.generateKey();
		}
		catch (Exception exception)
		{
			return new SecretKeySpec(Base64.decode(strings[3], Base64.URL_SAFE), strings[1]);
		}
		return secretkey;
	}

	private static SecretKeySpec parseKey(String s)
	{
		return new SecretKeySpec(Base64.decode(s, Base64.URL_SAFE), strings[1]);
	}

	public static byte[] decryptBase64(String s, String key)
	{
		try
		{
			// The text is turned into bytes with the charset named in strings[4], URL-safe
			// Base64-decoded, then decrypted with key.
			return decrypt(Base64.decode(s.getBytes(strings[4]), Base64.URL_SAFE), key);
		}
		catch (Throwable throwable)
		{
			// This throw only satisfies the compiler, because sneakyThrow itself rethrows the
			// original exception unchanged.
			throw sneakyThrow(throwable);
		}
	}

	public static byte[] decrypt(byte data[], String s)
	{
		try
		{
			return createCipher(false, parseKey(s)).doFinal(data);
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	public static String generateEncodedKey()
	{
		String s;
		try
		{
			// URL_SAFE without NO_WRAP leaves a trailing line break in the text, and Base64.decode
			// in parseKey skips it.
			s = Base64.encodeToString(generateKey().getEncoded(), Base64.URL_SAFE);
		}
		catch (Exception exception)
		{
			return strings[5];
		}
		return s;
	}

	public static String encryptToBase64(byte data[], String s)
	{
		return Base64.encodeToString(encrypt(data, s), Base64.URL_SAFE);
	}

	public static byte[] encrypt(byte data[], String s)
	{
		try
		{
			return createCipher(true, parseKey(s)).doFinal(data);
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private static Cipher createCipher(boolean flag , SecretKeySpec secretkeyspec) 
	throws InvalidKeyException , NoSuchAlgorithmException , NoSuchPaddingException
	{
		int mode = flag ? 1 : 0;
		int guard = SelletoProperties.guard;
		// A new Cipher is built on each call for the transformation in strings[2] and used for a
		// single doFinal.
		Cipher cipher = Cipher.getInstance(strings[2]);
		if (guard == 0)
		{
			mode = flag ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		}
		cipher.init(mode, secretkeyspec);
		return cipher;
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
