/*
 * Supplies the CodecSession services: Base64 text conversion, random request codes, keys and
 * identifiers, Md5-based digests, and factories that hand out new codec, channel, audio and
 * verifier objects. Random values all come from one SecureRandom per instance, while the key size
 * is static and so shared by every instance. Conversion methods report bad input or failures by
 * returning null rather than throwing.
 */
package com.seldezo.platform;

import app.audio.jitter.AudioEncoderPipeline;
import app.audio.jitter.AudioFilter;
import app.codec.ByteTransform;
import app.codec.CodecSession;
import app.codec.SecureChannel;
import app.codec.Verifier;

import com.seldezo.platform.audio.AesDecryptor;
import com.seldezo.platform.audio.AesEncryptor;
import com.seldezo.platform.crypto.Md5;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class CryptoHelpers implements CodecSession
{
	@Override
	public int nextRequestCode()
	{
		int res = random.nextInt();
		if (res < 0)
		{
			// Maps negatives onto 0..MAX_VALUE without overflow: -1 becomes 0 and
			// Integer.MIN_VALUE becomes Integer.MAX_VALUE, which plain negation could not do.
			res = -(res + 1);
		}
		return res;
	}

	@Override
	public String toText(byte[] data, int offset, int count)
	{
		String res;
		try
		{
			// Rejects a null array, a negative offset or a range past the end; for example length
			// 10, offset 8, count 4 fails because 12 > 10.
			if ((data == null) || (offset < 0) || (data.length < offset + count))
			{
				res = null;
			}
			else
			{
				res = Base64.encode(data, offset, count, 0);
			}
		}
		catch (Exception ex)
		{
			res = null;
		}
		return res;
	}

	@Override
	public byte[] toBytes(String value)
	{
		byte[] res;
		try
		{
			if (value == null)
			{
				res = null;
			}
			else
			{
				res = Base64.decode(value);
			}
		}
		catch (IOException ex)
		{
			res = null;
		}
		catch (IllegalArgumentException ex)
		{
			res = null;
		}
		return res;
	}

	private static int keySize = 512;

	@Override
	public void setKeySize(int value)
	{
		// Values of 4096 and above clamp to 4096; any other value not listed, such as 1500, falls
		// back to 512.
		if (value >= 4096)
		{
			keySize = 4096;
		}
		else if ((value == 512) ||
			(value == 1024) ||
			(value == 2048) ||
			(value == 3072))
		{
			keySize = value;
		}
		else
		{
			keySize = 512;
		}
	}

	@Override
	public int getKeySize()
	{
		return keySize;
	}

	@Override
	public byte[] hash(byte[] data)
	{
		return Md5.get(data);
	}

	private final Random random = new SecureRandom();

	@Override
	public byte[] getAesKey()
	{
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		return bytes;
	}

	@Override
	public byte[] encode(byte[] data, int offset, int length)
	{
		return Md5.get(data, offset, length);
	}

	@Override
	public String generate()
	{
		try
		{
			// Dropping the four dashes leaves 32 hex characters.
			return UUID.randomUUID().toString().replace("-", "");
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	@Override
	public String toText(byte[] data)
	{
		String res = null;
		if (data != null)
		{
			try
			{
				res = Base64.encode(data, 0, data.length, 0);
			}
			catch (Exception ignored)
			{
			}
		}
		return res;
	}

	@Override
	public SecureChannel getSecureChannel()
	{
		return new CryptoProvider();
	}

	@Override
	public ByteTransform createTransform(byte[] key)
	{
		return new AesCodec(key);
	}

	@Override
	public AudioFilter createEncryptor()
	{
		return new AesEncryptor();
	}

	@Override
	public AudioEncoderPipeline createPipeline()
	{
		return new AesDecryptor();
	}

	@Override
	public Verifier createVerifier()
	{
		return new RsaKeyHandler();
	}
}
