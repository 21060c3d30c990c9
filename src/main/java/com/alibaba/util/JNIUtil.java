/*
 * Dispatches commands carried in a CallJavaNode. callJavaFunc picks an operation by cmd, reads the
 * arguments from the node's fields and writes any result back into a matching field. Cipher and
 * storage work is delegated to PushCipher and NativeStoreProxy, MD5 is computed in Java, and the
 * wake-lock commands do nothing.
 */
package com.alibaba.util;

import com.alibaba.mobileim.channel.util.Logger;

import java.security.MessageDigest;

public class JNIUtil {
	private final static String TAG = "JNIUtil";
	
	/**
	 * Command codes matched against CallJavaNode.cmd. Codes 8 and 9 and any other unlisted value
	 * fall to the default warning.
	 */
	private final static int Cmd_inetMd5          = 1;
	private final static int Cmd_getRSAEncryptKey = 2;
	private final static int Cmd_uniEncodeString  = 3;
	private final static int Cmd_uniDecodeString  = 4;
	private final static int Cmd_aquireWakeLock   = 5;
	private final static int Cmd_releaseWakeLock  = 6;
	private final static int Cmd_getInactive      = 7;
	private final static int Cmd_StoreProxy_putInt64    = 10;
	private final static int Cmd_StoreProxy_getInt64    = 11;
	
	public static byte[] getRSAEncryptKey(byte[] data, String strKey) {
		Logger.debug(TAG,"getRSAEncryptKey");
		return PushCipher.getRSAEncryptKey(data,strKey);
	}
	
	public static byte[] encodeString(byte[] to_encode, byte[] key,
			int encryptflag) {
		return PushCipher.encodeString(to_encode, key, encryptflag);
	}
	
	public static byte[] decodeString(byte[] to_decode, byte[] key,
			int encryptflag) {
		return PushCipher.decodeString(to_decode, key, encryptflag);
	}
	
	public static byte[] inetMd5(byte[] data) {
		Logger.debug(TAG,"java inetMd5");
		// Returns null if the MD5 digest cannot be obtained; otherwise returns a 16-byte digest.
		byte[] ret = null;
		try {
			MessageDigest lMD = MessageDigest.getInstance("MD5");
			ret = lMD.digest(data);
		}catch(Exception e) {
			Logger.error(TAG, "inetMd5", e);
		}
		return ret;
	}
	
	static void aquireWakeLock() {
		// do nothing
	}
	
	static void releaseWakeLock() {
		// do nothing
	}
	
	public static int getInactive() {
		// Always reports 1, whatever the state.
		return 1;
	}
	
	public static void callJavaFunc(Object cnode) {
		// cnode must be a CallJavaNode, or the cast throws ClassCastException.
		CallJavaNode node = (CallJavaNode)cnode;
		switch(node.cmd){
		// Byte-array results go to ra1, int results to rcode and long results to rl1; commands
		// with no result leave the node unchanged.
		case Cmd_inetMd5:
			node.ra1 = inetMd5(node.a1);
			break;
		case Cmd_getRSAEncryptKey:
			node.ra1 = getRSAEncryptKey(node.a1,node.s1);
			break;
		case Cmd_aquireWakeLock:
			aquireWakeLock();
			break;
		case Cmd_releaseWakeLock:
			releaseWakeLock();
			break;
		case Cmd_getInactive:
			node.rcode = getInactive();
			break;
		case Cmd_StoreProxy_putInt64:
			NativeStoreProxy.putInt64(node.s1, node.l1);
			break;
		case Cmd_StoreProxy_getInt64:
			// l1 is passed with the key for the get as well as for the put.
			node.rl1 = NativeStoreProxy.getInt64(node.s1, node.l1);
			break;
		case Cmd_uniEncodeString:
			node.ra1 = encodeString(node.a1,node.a2,node.i1);
			break;
		case Cmd_uniDecodeString:
			node.ra1 = decodeString(node.a1,node.a2,node.i1);
			break;
		default:
			Logger.warn(TAG,"不支持的jni javacall.");
		}
	}
}
