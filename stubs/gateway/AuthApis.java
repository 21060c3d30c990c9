// Part of the gateway's server stand-in: signing in and registering. It stands in for the SMS
// gateway too: each code it issues is printed.
// State:
//   "users":    the workers: {"mobile", "name", "companyName", "picUrl", "bizTypes", "accessToken"};
//               "taobaoId" is the userId of the Taobao account bound to the worker. A Taobao login
//               answers the worker's whole record, so what the app reads from it (e.g. "tab1Url")
//               comes from the data.
//   "accounts": the Taobao accounts the sign-in service stand-in accepts: {"account", "password",
//               "userId", "nick"}.
//   "smsCodes": mobile -> the last code issued to it; a code is used up by a login or a register.
// Errors carry {"errorCode", "errorMessage"} as data too, since some callers read those.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

public class AuthApis implements ApiGroup {

    /** Login of a number that has no worker: the app sends the user on to register. */
    private static final String UNKNOWN_MOBILE = "300006";
    /** Login of a worker whose details are incomplete: the app asks the user to complete them. */
    private static final String INCOMPLETE_USER = "100001";

    @Override
    public void register(GatewayServer server) {
        server.register("homecenter.msf.sendMsg", GatewayServer.errorData((params, state) -> {
            String mobile = params.path("mobile").asText();
            if (!mobile.matches("1\\d{10}")) {
                throw new ApiException("FAIL_BIZ_MOBILE_INVALID", "手机号码格式不正确");
            }
            int len = params.path("len").asInt(4);
            String code = GatewayServer.smsCode(len > 0 ? len : 4);
            state.withObjectProperty("smsCodes").put(mobile, code);
            System.out.println("[gateway] SMS to " + mobile + ": verification code " + code);
            return null;
        }));

        server.register("mtop.tmall.fuwufront.msf.login", GatewayServer.errorData((params, state) -> {
            String mobile = params.path("mobile").asText();
            checkCode(state, mobile, params.path("identifyCode").asText());
            ObjectNode user = GatewayServer.find(state, "users", "mobile", mobile);
            if (user == null) {
                throw new ApiException(UNKNOWN_MOBILE, "该手机号尚未注册");
            }
            if (user.path("name").asText().isEmpty()) {
                throw new ApiException(INCOMPLETE_USER, "需要补全注册信息");
            }
            state.withObjectProperty("smsCodes").remove(mobile);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("accessToken", user.path("accessToken").asText());
            data.put("name", user.path("name").asText());
            data.put("companyName", user.path("companyName").asText());
            data.put("profilePicUrl", user.path("picUrl").asText());
            data.put("bizTypes", user.path("bizTypes").asText());
            data.put("mobile", mobile);
            return data;
        }));

        server.register("homecenter.msf.register", GatewayServer.errorData((params, state) -> {
            JsonNode dto = GatewayServer.dto(params.path("msfUserDTO"));
            String mobile = dto.path("mobile").asText();
            checkCode(state, mobile, params.path("identifyCode").asText());
            ObjectNode user = GatewayServer.find(state, "users", "mobile", mobile);
            if (user == null) {
                user = state.withArrayProperty("users").addObject();
                user.put("mobile", mobile);
                user.put("bizTypes", "");
                user.put("accessToken", "token-" + UUID.randomUUID());
            }
            user.put("name", dto.path("name").asText());
            user.put("companyName", dto.path("companyName").asText());
            user.put("picUrl", dto.path("picUrl").asText());
            state.withObjectProperty("smsCodes").remove(mobile);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("accessToken", user.path("accessToken").asText());
            return data;
        }));

        server.register("homecenter.msf.updateUser", GatewayServer.errorData((params, state) -> {
            JsonNode dto = GatewayServer.dto(params.path("msfUserDTO"));
            ObjectNode user = GatewayServer.find(state, "users", "mobile", dto.path("mobile").asText());
            if (user == null) {
                throw new ApiException("FAIL_BIZ_USER_NOT_EXIST", "用户不存在");
            }
            for (String field : new String[]{"name", "companyName", "picUrl"}) {
                if (dto.hasNonNull(field)) {
                    user.put(field, dto.get(field).asText());
                }
            }
            return null;
        }));

        // The account comes from the session the gateway client sends with the call ("x-sid",
        // "x-uid"); the worker bound to it gets in with a Taobao login.
        server.register("mtop.tmall.msf.app.login", GatewayServer.errorData((params, state) -> {
            String userId = params.path("x-uid").asText("");
            ObjectNode account = GatewayServer.find(state, "accounts", "userId", userId);
            if (account == null || params.path("x-sid").asText("").isEmpty()) {
                throw new ApiException("FAIL_SYS_SESSION_EXPIRED", "登录已过期，请重新登录");
            }
            ObjectNode worker = GatewayServer.find(state, "users", "taobaoId", userId);
            if (worker == null) {
                throw new ApiException("FAIL_BIZ_ACCOUNT_NOT_BOUND", "该淘宝账号未绑定服务商，请联系服务商开通");
            }
            worker.put("taobaoNick", account.path("nick").asText());
            ObjectNode user = worker.deepCopy();
            user.put("accountType", "taobao");
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.set("object", user);
            return data;
        }));
    }

    private static void checkCode(ObjectNode state, String mobile, String code) throws ApiException {
        String issued = state.path("smsCodes").path(mobile).asText("");
        if (issued.isEmpty() || !issued.equals(code)) {
            throw new ApiException("FAIL_BIZ_IDENTIFY_CODE_ERROR", "验证码错误，请重新输入");
        }
    }
}
