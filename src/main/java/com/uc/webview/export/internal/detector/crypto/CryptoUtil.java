/*
 * Provides two byte-level helpers: an MD5 digest of a UTF-8 string as lowercase hex, and AES-CBC
 * encryption with PKCS5 padding of a payload behind a 16-byte length header. md5Hex logs and
 * returns null if the digest or encoding is unavailable. encryptAes passes every cipher setup and
 * padding exception to its caller.
 */
package com.uc.webview.export.internal.detector.crypto;

import com.uc.webview.export.internal.utility.Log2;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CryptoUtil {

    /**
     * 传入字符串，得到MD5加密的文本
     */
    static String md5Hex(String text) {
        String res = null;
        try {
            // A null text throws NullPointerException here, outside the caught exception types.
            byte[] btInput = text.getBytes("utf-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(btInput);
            // An MD5 digest is 16 bytes, so the result is 32 hex characters.
            res = hexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            Log2.error("SDKWaStat", "", e);
        } catch (UnsupportedEncodingException e) {
            Log2.error("SDKWaStat", "", e);
        }
        return res;
    }


    static byte[] encryptAes(byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        //IV_PARAMETER
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);

        /***AccountKey++                    ***/
        String accKey = "YOUR_AES_KEY_16B";
        // Each char is narrowed to its low 8 bits, so the key length in bytes equals the string's
        // char count; AES rejects lengths other than 16, 24 or 32 when the cipher is initialised.
        char[] rawKey = accKey.toCharArray();
        byte[] keyBytes = new byte[rawKey.length];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) rawKey[i];
        }
        /***AccountKey--                   ***/

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
        // The header is added before doFinal, so it is encrypted together with the data.
        input = prependLengthHeader(input);
        byte[] encrypted = cipher.doFinal(input);
        return encrypted;
    }

    private static byte[] prependLengthHeader(byte[] raw) {
        // Example: 300 raw bytes give a 316-byte array, with bytes 0 to 3 holding 300
        // little-endian as 0x2C, 0x01, 0x00, 0x00, bytes 4 to 15 zero, and the data from offset
        // 16; PKCS5 then pads 316 to 320 bytes of ciphertext.
        byte[] res = new byte[raw.length + 16];
        int lenInt = raw.length;
        for (int i = 0; i < 4; i++) {
            res[i] = (byte) ((lenInt >> (8 * i)) & 0xFF);
        }
        for (int i = 4; i < 16; i++) {
            res[i] = (byte) 0x00;
        }
        System.arraycopy(raw, 0, res, 16, raw.length);
        return res;
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking before the shift keeps the index in 0 to 15 despite signed bytes; for
            // example, the byte 0xAB yields 'a' then 'b'.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }
}
