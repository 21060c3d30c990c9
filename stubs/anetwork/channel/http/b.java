// Stand-in for the network library's HTTP client (obfuscated name). The resources the SDKs fetch
// this way (CDN files) are served by the gateway stand-in: a GET of an address is the gateway call
// cdn.resource.get {"url"}, whose data {"content"} is the body. The gateway's refusal is status
// 404 (its message the description), no reply at all is status -1.
package anetwork.channel.http;

import android.content.Context;

import anetwork.channel.b_2;
import anetwork.channel.h;
import anetwork.channel.i;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class b implements b_2 {

    private final Context context;

    public b(Context context) {
        this.context = context;
    }

    @Override
    public i syncSend(h request, Object requestContext) {
        if (request == null || request.getURL() == null) {
            return new Response(400, "bad request", null);
        }
        ResourceRequest call = new ResourceRequest();
        call.url = request.getURL().toString();
        MtopResponse reply = Mtop.instance(context).build(call, null).reqMethod(MethodEnum.POST).syncRequest();
        if (reply.isApiSuccess()) {
            String content = reply.getDataJsonObject() == null ? null : reply.getDataJsonObject().optString("content", null);
            try {
                return new Response(200, "OK", content == null ? null : content.getBytes("UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        if (reply.isNetworkError()) {
            return new Response(-1, reply.getRetMsg(), null);
        }
        return new Response(404, reply.getRetMsg(), null);
    }

    /** The gateway call for one resource. */
    public static class ResourceRequest implements IMTOPDataObject {
        public String API_NAME = "cdn.resource.get";
        public String VERSION = "1.0";
        public boolean NEED_ECODE = false;
        public boolean NEED_SESSION = false;
        public String url;
    }

    private static final class Response implements i {
        private final int status;
        private final String desc;
        private final byte[] body;

        Response(int status, String desc, byte[] body) {
            this.status = status;
            this.desc = desc;
            this.body = body;
        }

        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public byte[] getBytedata() {
            return body;
        }

        @Override
        public Map<String, List<String>> getConnHeadFields() {
            return Collections.singletonMap("Content-Type", Collections.singletonList("text/plain; charset=utf-8"));
        }
    }
}
