// Stand-in for the file-upload SDK's task: what to upload and for which business.
package com.uploader.export;

import java.util.Map;

public interface IUploaderTask {

    String getBizType();

    String getFilePath();

    String getFileType();

    Map<String, String> getMetaInfo();
}
