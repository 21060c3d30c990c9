// Stand-in for fastjson's JSONException: the unchecked error thrown when text can't be parsed or a
// value can't be converted.
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
