// Stand-in for the gateway client's reply mapper: the reply body read into the given type.
package mtopsdk.mtop.util;

import com.alibaba.fastjson.JSON;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopConvert {

    /** Null when there is no body or it doesn't fit the type. */
    public static BaseOutDo mtopResponseToOutputDO(MtopResponse response, Class<?> type) {
        if (response == null || response.getBytedata() == null) {
            return null;
        }
        try {
            return (BaseOutDo) JSON.parseObject(new String(response.getBytedata(), "UTF-8"), type);
        } catch (Exception e) {
            return null;
        }
    }
}
