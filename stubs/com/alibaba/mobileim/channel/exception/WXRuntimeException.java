// Stand-in for the IM SDK's unchecked exception.
package com.alibaba.mobileim.channel.exception;

public class WXRuntimeException extends RuntimeException {
    public WXRuntimeException(String message) {
        super(message);
    }
}
