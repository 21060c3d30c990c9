// Stand-in for the remote-log SDK's upload callback.
package com.taobao.tao.log.collect;

public interface FileUploadListener {

    void onSucessed(String filePath, String fileUrl);

    void onError(String code, String subcode, String info);
}
