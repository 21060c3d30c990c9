// Stand-in for the config centre's receipt: tells the server (gateway call
// mtop.wswitch.config.receipt, {"group", "version", "id", "errorCode"}) how a command's group was
// applied, when the group's flags ask for a receipt. errorCode null is success.
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.util.EntityHelper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.intf.Mtop;

public class ConfigReceiptRequest {

    public static void doReceipt(XcmdGroupEntity entity, String errorCode) {
        if (entity == null || !EntityHelper.isReceiptedNeeded(entity.getS())) {
            return;
        }
        Input input = new Input();
        input.group = entity.getG();
        input.version = entity.getV();
        input.id = entity.getI();
        input.errorCode = errorCode;
        Mtop.instance(ConfigContainer.getInstance().mGlobalContext).build(input, null)
                .reqMethod(MethodEnum.POST).syncRequest();
    }

    public static class Input implements IMTOPDataObject {
        public String API_NAME = "mtop.wswitch.config.receipt";
        public String VERSION = "1.0";
        public boolean NEED_ECODE = false;
        public boolean NEED_SESSION = false;
        public String group;
        public String version;
        public long id;
        public String errorCode;
    }
}
