// Stand-in for the security box SDK: no native box; initialisation always succeeds and the
// static data store hands out app keys from settings; static data encryption is plain AES.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    private static final IInitializeComponent INITIALIZER = new IInitializeComponent() {
        @Override
        public int initialize(Context context) throws SecException {
            return 0;
        }
    };

    /**
     * App key number {@code index} is the system property "securityguard.appkey.<index>";
     * an unset index gives null.
     */
    private final IStaticDataStoreComponent staticDataStore = new IStaticDataStoreComponent() {
        @Override
        public String getAppKeyByIndex(int index, String authCode) {
            return System.getProperty("securityguard.appkey." + index);
        }
    };

    /**
     * Static data encryption: AES under the MD5 of the key, as Base64 text. Decrypting with
     * another key gives null.
     */
    private final IStaticDataEncryptComponent staticDataEncrypt = new IStaticDataEncryptComponent() {
        @Override
        public String staticSafeEncrypt(int mode, String key, String data, String authCode) throws SecException {
            try {
                return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")),
                        Base64.NO_WRAP);
            } catch (Exception e) {
                throw new SecException(String.valueOf(e));
            }
        }

        @Override
        public String staticSafeDecrypt(int mode, String key, String data, String authCode) throws SecException {
            try {
                return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)),
                        "UTF-8");
            } catch (javax.crypto.BadPaddingException e) {
                return null;
            } catch (Exception e) {
                throw new SecException(String.valueOf(e));
            }
        }

        private Cipher cipher(int mode, String key) throws Exception {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
            return cipher;
        }
    };

    public static IInitializeComponent getInitializer() {
        return INITIALIZER;
    }

    public static SecurityGuardManager getInstance(Context context) throws SecException {
        return INSTANCE;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return staticDataStore;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return staticDataEncrypt;
    }
}
