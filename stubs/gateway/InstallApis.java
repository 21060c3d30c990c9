// Part of the gateway's server stand-in: install tasks and code verification.
// State:
// - "tasks": a task's detail (msf.queryTaskDetail, for every kind of task) is the task without
//   its "worker" and "workOrder", with its goods as "auctionList" (see goods); a task opened
//   from another app is found by its "bizOrderId" and "serviceCode" (a store's) or "tpId",
//   "outId" and "serviceType" (an install task's). A reservation's slot is morning/afternoon/
//   evening, for an appliance task the hour. The install tasks (bizType "jc_install") hold the
//   customer's 4-digit code in "workOrder": {"identifyCode", "pictureUrls"} (the code check
//   itself is msf.verifiedTask, in TowerApis), "signLatitude"/"signLongitude" once signed in,
//   "reserveChanges" (the reservation may change three times) and "codeSends".
// - "identifyOrders": orders verified with a 10-digit code or without one: {"orderId",
//   "consigneeMobile", "identifyCode", "codeSends", "services": [{"k": service type, "v": its
//   name, "verified", "pictureUrls"}]}.
// - "certifiedTaobaoIds": the Taobao user ids that passed real-name certification; a worker's
//   bound Taobao account is the user's "taobaoId".
// APIs whose callers read errors from the data get {"errorCode", "errorMessage"} there too.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InstallApis implements ApiGroup {

    /** The reservation slots, by the index the app sends. */
    private static final String[] SLOTS = {"上午", "下午", "晚上"};
    /** An appliance task's slots: the hours. */
    private static final String[] HOURS = new String[24];
    static {
        for (int i = 0; i < HOURS.length; i++) {
            HOURS[i] = String.format("%02d:00", i);
        }
    }

    @Override
    public void register(GatewayServer server) {
        server.register("mtop.tmall.fuwufront.msf.queryTaskDetail", GatewayServer.errorData((params, state) -> {
            ObjectNode detail = findTask(state, params).deepCopy();
            detail.remove("worker");
            detail.remove("workOrder");
            detail.set("auctionList", goods(detail));
            return detail;
        }));
        server.register("mtop.tmall.fuwufront.msf.signIn", GatewayServer.errorData((params, state) -> {
            ObjectNode task = openTask(state, params);
            if (!task.path("signTime").asText("").trim().isEmpty()) {
                throw new ApiException("FAIL_BIZ_ALREADY_SIGNED", "已经签到过了");
            }
            task.put("signTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            task.put("signLatitude", params.path("latitude").asDouble());
            task.put("signLongitude", params.path("longitude").asDouble());
            return null;
        }));
        server.register("mtop.tmall.fuwufront.msf.updateReserveTime", GatewayServer.errorData((params, state) -> {
            ObjectNode task = openTask(state, params);
            if (task.path("reserveChanges").asInt() >= 3) {
                throw new ApiException("FAIL_BIZ_RESERVE_LIMIT", "预约时间最多修改三次");
            }
            String date = params.path("resvDate").asText("");
            int slot = params.path("resvTime").asInt(-1);
            String[] slots = "appliance".equals(task.path("bizType").asText()) ? HOURS : SLOTS;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            Date day;
            try {
                day = format.parse(date);
            } catch (ParseException e) {
                day = null;
            }
            if (day == null || slot < 0 || slot >= slots.length) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "预约时间不正确");
            }
            String appointTime = date + " " + slots[slot];
            task.put("resvDate", day.getTime());
            task.put("resvTime", slot);
            task.put("appointTimeStr", appointTime);
            task.put("reserveChanges", task.path("reserveChanges").asInt() + 1);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("result", appointTime);
            return data;
        }));
        server.register("mtop.tmall.fuwufront.msf.resendCode", GatewayServer.errorData((params, state) -> {
            ObjectNode task = openTask(state, params);
            sendCode(task, task.path("receiverMobile").asText(),
                    task.path("workOrder").path("identifyCode").asText());
            return null;
        }));
        server.register("msf.user.iscertified", GatewayServer.errorData((params, state) -> {
            ObjectNode worker = workerOf(state, params.path("msfUserDTO"));
            certifiedAccount(state, worker);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("object", "true");
            return data;
        }));
        server.register("msf.user.bindTaobaoCertified", GatewayServer.errorData((params, state) -> {
            JsonNode user = GatewayServer.dto(params.path("msfUserDTO"));
            ObjectNode worker = workerOf(state, params.path("msfUserDTO"));
            if (user.path("taobaoId").asText("").isEmpty()) {
                throw new ApiException("353", "没有有效的淘宝账号");
            }
            worker.put("taobaoId", user.path("taobaoId").asText());
            worker.put("taobaoNick", user.path("taobaoNick").asText(""));
            certifiedAccount(state, worker);
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("object", "true");
            return data;
        }));
        server.register("homecenter.msf.identify", GatewayServer.errorData((params, state) -> {
            JsonNode identify = GatewayServer.dto(params.path("msfIdentifyDTO"));
            ObjectNode worker = GatewayServer.find(state, "users", "mobile", identify.path("identifyUserMobile").asText());
            if (worker == null) {
                throw new ApiException("311", "登录已失效，请重新登录");
            }
            String code = identify.path("identifyCode").asText("");
            if (!code.isEmpty()) {
                for (JsonNode order : state.path("identifyOrders")) {
                    if (code.equals(order.path("identifyCode").asText())) {
                        return verifyService(order, identify);
                    }
                }
                throw new ApiException("FAIL_BIZ_IDENTIFY_CODE_ERROR", "核销码不存在，请核对后重新输入");
            }
            // without a code: the worker's own place and certification stand for the customer
            certifiedAccount(state, worker);
            long taskId = identify.path("hexiaoTaskId").asLong();
            if (taskId != 0) {
                ObjectNode task = GatewayServer.task(state, worker, taskId);
                if (task == null) {
                    throw new ApiException("FAIL_BIZ_TASK_NOT_EXIST", "任务不存在");
                }
                if (task.path("taskStatus").asInt() != 0) {
                    throw new ApiException("FAIL_BIZ_TASK_VERIFIED", "该任务已核销");
                }
                task.withObjectProperty("workOrder").set("pictureUrls", identify.path("imgUrls").deepCopy());
                TowerApis.verified(task);
                return null;
            }
            String mobile = identify.path("mobile").asText("");
            long orderId = identify.path("orderId").asLong();
            List<JsonNode> orders = orders(state, mobile, orderId);
            if (orders.isEmpty()) {
                throw new ApiException("FAIL_BIZ_ORDER_NOT_EXIST", "没有找到该收货人的订单");
            }
            if (orders.size() > 1) {
                throw new ApiException("313", "该手机号有多个订单，请输入订单号");
            }
            return verifyService(orders.get(0), identify);
        }));
        server.register("mtop.tmall.msf.top.resend10identifycode", GatewayServer.errorData((params, state) -> {
            List<JsonNode> orders = orders(state, params.path("phone").asText(), params.path("orderId").asLong());
            if (orders.isEmpty()) {
                throw new ApiException("401", "没有找到订单");
            }
            for (JsonNode order : orders) {
                sendCode((ObjectNode) order, order.path("consigneeMobile").asText(),
                        order.path("identifyCode").asText());
            }
            return null;
        }));
    }

    /**
     * The task's goods: its "auctionList", or else one item per line of its "auctions" (the list
     * page's "title xQty" lines), pictured by the task's picture.
     */
    static JsonNode goods(JsonNode task) {
        if (task.has("auctionList")) {
            return task.get("auctionList");
        }
        ArrayNode goods = GatewayServer.MAPPER.createArrayNode();
        for (JsonNode line : task.path("auctions")) {
            String text = line.asText();
            int x = text.lastIndexOf(" x");
            goods.addObject().put("title", x < 0 ? text : text.substring(0, x))
                    .put("qty", x < 0 ? "1" : text.substring(x + 2)).put("url", task.path("picUrl").asText(""));
        }
        return goods;
    }

    /**
     * The worker's task named by taskId, or else by a store deep link's bizOrderId and serviceCode,
     * or else by the calling app's tpId, outId and serviceType.
     */
    private static ObjectNode findTask(ObjectNode state, JsonNode params) throws ApiException {
        ObjectNode worker = GatewayServer.worker(state, params);
        long taskId = params.path("taskId").asLong();
        for (JsonNode task : state.path("tasks")) {
            if (!GatewayServer.isWorkers(task, worker)) {
                continue;
            }
            if (taskId != 0 ? task.path("id").asLong() == taskId
                    : params.path("bizOrderId").asLong() > 0
                    ? task.path("bizOrderId").asLong() == params.path("bizOrderId").asLong()
                    && task.path("serviceCode").asText().equals(params.path("serviceCode").asText())
                    : task.has("tpId") && task.path("tpId").asLong() == params.path("tpId").asLong()
                    && task.path("outId").asText().equals(params.path("outId").asText())
                    && task.path("serviceType").asInt() == params.path("serviceType").asInt()) {
                return (ObjectNode) task;
            }
        }
        throw new ApiException("FAIL_BIZ_TASK_NOT_EXIST", "任务不存在");
    }

    /** The worker's task, still to be done. */
    private static ObjectNode openTask(ObjectNode state, JsonNode params) throws ApiException {
        ObjectNode task = findTask(state, params);
        if (task.path("taskStatus").asInt() != 0) {
            throw new ApiException("FAIL_BIZ_TASK_VERIFIED", "该任务已核销");
        }
        return task;
    }

    /** The SMS gateway's part: prints the message and counts it. */
    private static void sendCode(ObjectNode holder, String mobile, String code) {
        holder.put("codeSends", holder.path("codeSends").asInt() + 1);
        System.out.println("[gateway] SMS to " + mobile + ": 您的服务确认码是 " + code);
    }

    /** The worker whose session the user DTO (JSON text) carries. */
    private static ObjectNode workerOf(ObjectNode state, JsonNode userText) throws ApiException {
        ObjectNode params = GatewayServer.MAPPER.createObjectNode();
        params.put("accessToken", GatewayServer.dto(userText).path("accessToken").asText(""));
        return GatewayServer.worker(state, params);
    }

    /** Passes when the worker's bound Taobao account is real-name certified: 353 unbound, 354 not. */
    private static void certifiedAccount(ObjectNode state, ObjectNode worker) throws ApiException {
        String taobaoId = worker.path("taobaoId").asText("");
        if (taobaoId.isEmpty()) {
            throw new ApiException("353", "没有绑定淘宝账号");
        }
        for (JsonNode id : state.path("certifiedTaobaoIds")) {
            if (taobaoId.equals(id.asText())) {
                return;
            }
        }
        throw new ApiException("354", "没有通过支付宝实名认证");
    }

    /** The identify orders of a consignee mobile, only the given one when orderId is not 0. */
    private static List<JsonNode> orders(ObjectNode state, String mobile, long orderId) {
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode order : state.path("identifyOrders")) {
            if (order.path("consigneeMobile").asText().equals(mobile)
                    && (orderId == 0 || order.path("orderId").asLong() == orderId)) {
                found.add(order);
            }
        }
        return found;
    }

    /**
     * Verifies one service of the order: the one the request names, the only one left, or, when
     * several are left, none: 339 with the choices as the reply's "object" (a JSON array text).
     */
    private static JsonNode verifyService(JsonNode order, JsonNode identify) throws ApiException {
        List<ObjectNode> open = new ArrayList<ObjectNode>();
        for (JsonNode service : order.path("services")) {
            if (!service.path("verified").asBoolean()
                    && (!identify.hasNonNull("serviceType")
                    || service.path("k").asInt() == identify.path("serviceType").asInt())) {
                open.add((ObjectNode) service);
            }
        }
        if (open.isEmpty()) {
            throw new ApiException("FAIL_BIZ_CODE_USED", "该订单的服务已核销");
        }
        if (open.size() > 1) {
            ArrayNode choices = GatewayServer.MAPPER.createArrayNode();
            for (ObjectNode service : open) {
                choices.addObject().put("k", service.path("k").asInt()).put("v", service.path("v").asText());
            }
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("object", choices.toString());
            throw new ApiException("339", "请选择核销的服务类型", data);
        }
        ObjectNode service = open.get(0);
        service.put("verified", true);
        service.set("pictureUrls", identify.path("imgUrls").deepCopy());
        return null;
    }
}
