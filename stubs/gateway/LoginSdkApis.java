// Part of the gateway's server stand-in: the login SDK's register flow (AliUserRegisterSMSActivity,
// AliUserRegisterSetLoginPassword), and the check of an account and its password for the sign-in
// service stand-in (UserLoginServiceImpl), which answers the account's {"userId", "nick"}. It
// stands in for the SMS gateway too: each code it issues is printed. Replies carry {"actionType",
// "message", "code", "returnValue"}: actionType SUCCESS for a sent or right code; for a refused
// call TOAST with the message to show; for a registered account H5 with the page that activates
// it (none here: {"activeUrl": ""}).
// State:
//   "registerSessions": register session id (the token the screens pass on) -> {"mobile",
//                       "countryCode", "code" (the last code sent), "verified"}.
//   "accounts":         the sign-in accounts (see AuthApis); a register adds one, named by the
//                       mobile number, whose userId follows the largest one there.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LoginSdkApis implements ApiGroup {

    private static final int MOBILE_INVALID = 1001;
    private static final int MOBILE_REGISTERED = 1002;
    private static final int SESSION_INVALID = 1003;
    private static final int CODE_WRONG = 1004;
    private static final int PASSWORD_INVALID = 1005;
    private static final int ACCOUNT_OR_PASSWORD_WRONG = 1006;

    @Override
    public void register(GatewayServer server) {
        server.register("mtop.aliuser.register.sendSms", (params, state) -> {
            String sessionId = params.path("sessionId").asText("");
            JsonNode info = params.path("info");
            String mobile = info.path("mobileNum").asText("");
            if (sessionId.isEmpty()) {
                throw refuse(SESSION_INVALID, "注册已超时，请重新开始");
            }
            if (!mobile.matches("1\\d{10}")) {
                throw refuse(MOBILE_INVALID, "手机号码格式不正确");
            }
            if (GatewayServer.find(state, "accounts", "account", mobile) != null) {
                throw refuse(MOBILE_REGISTERED, "该手机号已注册，请直接登录");
            }
            String code = GatewayServer.smsCode(6);
            ObjectNode session = state.withObjectProperty("registerSessions").putObject(sessionId);
            session.put("mobile", mobile);
            session.put("countryCode", info.path("countryCode").asText(""));
            session.put("code", code);
            session.put("verified", false);
            System.out.println("[gateway] SMS to " + mobile + ": register code " + code);
            return success();
        });

        server.register("mtop.aliuser.register.checkSms", (params, state) -> {
            ObjectNode session = session(state, params);
            String code = params.path("checkCode").asText("");
            if (!code.equals(session.path("code").asText())) {
                throw refuse(CODE_WRONG, "校验码错误，请重新输入");
            }
            session.put("verified", true);
            session.remove("code");
            return success();
        });

        server.register("mtop.aliuser.register.register", (params, state) -> {
            ObjectNode session = session(state, params);
            if (!session.path("verified").asBoolean()) {
                throw refuse(SESSION_INVALID, "请先验证手机号");
            }
            String password = params.path("password").asText("");
            if (password.length() < 6 || password.length() > 20) {
                throw refuse(PASSWORD_INVALID, "密码须为6-20位");
            }
            String mobile = session.path("mobile").asText();
            if (GatewayServer.find(state, "accounts", "account", mobile) != null) {
                throw refuse(MOBILE_REGISTERED, "该手机号已注册，请直接登录");
            }
            long userId = 0;
            for (JsonNode entry : state.path("accounts")) {
                userId = Math.max(userId, entry.path("userId").asLong());
            }
            ObjectNode account = state.withArrayProperty("accounts").addObject();
            account.put("account", mobile);
            account.put("password", password);
            account.put("userId", String.valueOf(userId + 1));
            account.put("nick", mobile);
            state.withObjectProperty("registerSessions").remove(params.path("sessionId").asText(""));
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("actionType", "H5");
            data.putObject("returnValue").put("activeUrl", "");
            return data;
        });

        server.register("mtop.aliuser.login.checkAccount", (params, state) -> {
            ObjectNode account = GatewayServer.find(state, "accounts", "account", params.path("loginAccount").asText(""));
            if (account == null || !account.path("password").asText().equals(params.path("loginPassword").asText())) {
                throw refuse(ACCOUNT_OR_PASSWORD_WRONG, "账户名或登录密码不正确");
            }
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("userId", account.path("userId").asText());
            data.put("nick", account.path("nick").asText());
            return data;
        });
    }

    private static ObjectNode session(ObjectNode state, JsonNode params) throws ApiException {
        JsonNode session = state.path("registerSessions").path(params.path("sessionId").asText(""));
        if (!session.isObject()) {
            throw refuse(SESSION_INVALID, "注册已超时，请重新开始");
        }
        return (ObjectNode) session;
    }

    private static ObjectNode success() {
        ObjectNode data = GatewayServer.MAPPER.createObjectNode();
        data.put("actionType", "SUCCESS");
        return data;
    }

    private static ApiException refuse(int code, String message) {
        ObjectNode data = GatewayServer.MAPPER.createObjectNode();
        data.put("actionType", "TOAST");
        data.put("message", message);
        data.put("code", code);
        return new ApiException("FAIL_BIZ_" + code, message, data);
    }
}
