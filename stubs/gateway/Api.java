// Part of the gateway's server stand-in: one API's handler.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public interface Api {

    /**
     * Answers one call. params is the request's JSON object (the request bean's properties), state
     * the server's whole state (the data file's top-level object), which the handler may change.
     * Returns the reply's data (null for none); throws ApiException for an error reply. Calls run
     * one at a time.
     */
    JsonNode call(ObjectNode params, ObjectNode state) throws ApiException;
}
