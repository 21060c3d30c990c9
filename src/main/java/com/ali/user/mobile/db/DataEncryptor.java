/*
 * Encrypts and decrypts strings with the security library's UtilWX Put and Get, in two modes.
 * encrypt and decrypt pass a DataContext holding the app key bytes, while the dynamic pair call
 * Put and Get without one. Every path runs DataEncryptorUtils.init before the library is used.
 */
package com.ali.user.mobile.db;

import android.content.ContextWrapper;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.taobao.securityjni.UtilWX;
import com.taobao.securityjni.tools.DataContext;

public class DataEncryptor {
  
    public static String encrypt(ContextWrapper context,String data) throws Exception{
        return new UtilWX(context).Put(data, getDataContext(context));
    }
    /**
     * 解密字符串
     */
    public static String decrypt(ContextWrapper context,String data) throws Exception{
        return new UtilWX(context).Get(data, getDataContext(context));
    }
    
    public static String dynamicEncrypt(ContextWrapper context,String data) throws Exception{
        DataEncryptorUtils.init(context);
        return new UtilWX(context).Put(data);
    }
    public static String dynamicDecrypt(ContextWrapper context,String data) throws Exception{
        DataEncryptorUtils.init(context);
        return new UtilWX(context).Get(data);
    }
    /**
     * Initialises the library, then stores the data provider's app key, as bytes in the platform
     * default charset, in extData; a null app key throws NullPointerException here.
     */
    private static DataContext getDataContext(ContextWrapper context) {
        DataEncryptorUtils.init(context);
        DataContext mDC = new DataContext();
        String key = DataProviderFactory.getDataProvider().getAppkey();
        mDC.extData = key.getBytes();

        return mDC; 
    }

}
