// Stand-in for the maker's cipher library (Crypto), written from the calls of the module
// ZalraTro: encrypts with the key handed in, on javax.crypto. Nothing calls a decrypting member.
package Crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

public class Cipher
{
	public enum Provider { AES, DES }

	private Provider Mode = Provider.AES;
	private SecretKeySpec Key = null;

	public Cipher(Provider Mode, byte[] Key)
	{
		this.Mode = Mode;
		// AES takes 16 key bytes, DES 8
		this.Key = new SecretKeySpec(Arrays.copyOf(Key, Mode == Provider.AES ? 16 : 8), Mode.name());
	}

	// the parameter as bytes for Encrypt
	public byte[] ParMarshal(String Par)
	{
		return Par.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] Encrypt(byte[] Data)
	{
		try
		{
			javax.crypto.Cipher Crypter = javax.crypto.Cipher.getInstance(Mode.name() + "/ECB/PKCS5Padding");
			Crypter.init(javax.crypto.Cipher.ENCRYPT_MODE, Key);
			return Crypter.doFinal(Data);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Cipher.Encrypt: " + ex.getMessage(), ex);
		}
	}

	public static String BytesToHex(byte[] Data)
	{
		StringBuilder Hex = new StringBuilder(Data.length * 2);
		for (byte Item : Data)
			Hex.append(String.format("%02X", Item & 0xFF));
		return Hex.toString();
	}
}
