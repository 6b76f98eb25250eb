/*
 * Encrypts UTF-8 text with AES into hex text and back; both directions take their cipher from
 * cipher(), so one seed always yields one key.
 */
package com.solravik.jm.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类：密钥由种子经SHA-256生成，密文为十六进制文本
 */
public class AES
{
    public static String encrypt(String seed, String cleartext) throws Exception
    {
        byte[] result = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(cleartext.getBytes("UTF-8"));
        return BaseFunction.toHexString(result);
    }

    public static String decrypt(String seed, String encrypted) throws Exception
    {
        if (encrypted.length() % 2 != 0)
        {
            throw new IllegalArgumentException("not hex: " + encrypted);
        }
        byte[] data = new byte[encrypted.length() / 2];
        for (int i = 0; i < data.length; i++)
        {
            // Each hex pair becomes one byte, e.g. "ff" parses to 255 and casts to -1; a non-hex
            // pair throws NumberFormatException.
            data[i] = (byte)Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(data), "UTF-8");
    }

    private static Cipher cipher(int mode, String seed) throws Exception
    {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Only the first 16 of the 32 digest bytes are used, giving a 128-bit key.
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }
}
