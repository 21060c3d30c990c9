// Part of the gateway's server stand-in: an error reply {"ret":["CODE::message"],"data":{...}}.
package gateway;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class ApiException extends Exception {

    private final String code;
    private final ObjectNode data;

    public ApiException(String code, String message) {
        this(code, message, null);
    }

    /** data is sent as the reply's data, e.g. {"errorCode":"...","errorMessage":"..."}. */
    public ApiException(String code, String message, ObjectNode data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public ObjectNode getData() {
        return data;
    }
}
