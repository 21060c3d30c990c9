// Stand-in for the file-upload SDK's error: code, sub-code and message.
package com.uploader.export;

public class TaskError {

    public String code;
    public String subcode;
    public String info;
}
