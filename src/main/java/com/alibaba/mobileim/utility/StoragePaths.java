/*
 * Defines two constant directory paths under external storage, computed once when the interface is
 * initialized.
 */
package com.alibaba.mobileim.utility;

import android.os.Environment;

public interface StoragePaths {
	String albumDir = Environment.getExternalStorageDirectory().getAbsolutePath()+
							"/alibaba/WXOPENIM/相册";
	String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath()+
			"/alibaba/WXOPENIM/file";
}
