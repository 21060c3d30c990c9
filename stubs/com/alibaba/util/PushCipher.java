// Stand-in for the push channel's cipher: the RSA key wrap is RSA/PKCS#1 with the given
// Base64-encoded X.509 public key; the string codec is a reversible XOR with the key (not real
// encryption: a plain stand-in of the security box).
package com.alibaba.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class PushCipher {

    /** data encrypted with the public key, null if the key or data is unusable. */
    public static byte[] getRSAEncryptKey(byte[] data, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encodeString(byte[] data, byte[] key, int encryptFlag) {
        return xor(data, key);
    }

    public static byte[] decodeString(byte[] data, byte[] key, int encryptFlag) {
        return xor(data, key);
    }

    private static byte[] xor(byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return data;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
