// Stand-in for the file-upload SDK's result: where the file now is.
package com.uploader.export;

public interface ITaskResult {

    String getFileUrl();
}
