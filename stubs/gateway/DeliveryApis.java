// Part of the gateway's server stand-in: deliveries (store, water), appliance verification,
// counter-service work cards and the workers' locations (task details, sign-in and reservations
// are InstallApis', the store code check TowerApis' msf.verifiedTask).
// State:
//  - "tasks" (TaskDetailDTO's properties plus "worker", the worker's mobile). Extra fields used
//    here: "bizOrderId" and "serviceCode" (a deep link names a store task by them), "workOrder":
//    {"identifyCode" (the customer's code), "pictureUrls", "items" (the appliance items
//    verified)}, "track" (the positions reported while the task is in delivery), "deliveredAt",
//    "comments". Delivery "status": 1 to deliver, 2 in delivery, 3 delivered.
//  - "workCards": WorkCardDTO's properties plus "workCardId" (the task's workCardId, digits),
//    "worker" and "payCode" (the payment code the customer's app shows). Work card
//    "taskStatus": 1 to serve, 2 served with an extra fee to pay, 3 back to the factory,
//    5 done, 6 closed.
//  - "workerLocations": a worker's mobile -> the positions reported by the worker's app.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DeliveryApis implements ApiGroup {

    private static final String API = "mtop.tmall.fuwufront.msf.";

    /** WorkCardDTO's properties: what queryWorkCardDetail answers of a work card. */
    private static final Set<String> WORK_CARD = new HashSet<String>(Arrays.asList(
            "bizOrderId", "bizOrderType", "serviceType", "orderItem", "receiverName",
            "receiverMobile", "additionalDesc", "images", "serviceDate", "progressList",
            "statusDesc", "taskStatus", "qRcode", "extraFee"));

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Override
    public void register(GatewayServer server) {
        server.register(API + "updateTaskDeliveryInfo", (params, state) -> {
            ObjectNode task = GatewayServer.task(state, params);
            int status = task.path("status").asInt();
            switch (params.path("action").asInt()) {
                case 1:
                    if (status != 1) {
                        throw new ApiException("FAIL_BIZ_TASK_STATUS_ERROR", "该任务不在待配送状态");
                    }
                    task.put("status", 2);
                    task.put("statusName", "配送中");
                    task.putArray("track");
                    break;
                case 2:
                    if (status != 2) {
                        throw new ApiException("FAIL_BIZ_TASK_STATUS_ERROR", "该任务未开始配送");
                    }
                    task.put("status", 3);
                    task.put("statusName", "已送达");
                    if (params.path("longitude").asDouble() > 0 && params.path("latitude").asDouble() > 0) {
                        task.putObject("deliveredAt")
                                .put("longitude", params.path("longitude").asDouble())
                                .put("latitude", params.path("latitude").asDouble());
                    }
                    // Water needs no verification: the delivery is the whole task.
                    if ("water_delivery".equals(task.path("bizType").asText())) {
                        task.put("taskStatus", 1);
                    }
                    break;
                case 4:
                    String comments = params.path("comments").asText("");
                    if (comments.isEmpty()) {
                        throw new ApiException("FAIL_BIZ_PARAM_ERROR", "请选择原因");
                    }
                    task.put("comments", comments);
                    task.put("statusName", "延后配送");
                    task.put("taskStatus", 1);
                    break;
                default:
                    throw new ApiException("FAIL_BIZ_PARAM_ERROR", "未知的操作类型");
            }
            return null;
        });
        server.register(API + "reportWorkerLocation", (params, state) -> {
            ObjectNode worker = GatewayServer.worker(state, params);
            double latitude;
            double longitude;
            try {
                latitude = Double.parseDouble(params.path("latitude").asText());
                longitude = Double.parseDouble(params.path("longitude").asText());
            } catch (NumberFormatException e) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "位置信息有误");
            }
            ObjectNode time = GatewayServer.MAPPER.createObjectNode()
                    .put("latitude", latitude).put("longitude", longitude)
                    .put("time", LocalDateTime.now().format(MINUTE));
            state.withObjectProperty("workerLocations").withArrayProperty(worker.path("mobile").asText()).add(time);
            // The customers of the tasks in delivery see the track.
            for (JsonNode task : state.path("tasks")) {
                if (GatewayServer.isWorkers(task, worker) && task.path("status").asInt() == 2) {
                    ((ObjectNode) task).withArrayProperty("track").add(time.deepCopy());
                }
            }
            return null;
        });
        server.register(API + "verifySendAndInstallTask", (params, state) -> {
            ObjectNode task = GatewayServer.task(state, params);
            ObjectNode workOrder = TowerApis.workOrder(task, params);
            JsonNode items;
            try {
                items = GatewayServer.MAPPER.readTree(params.path("auctions").asText(""));
            } catch (Exception e) {
                items = null;
            }
            int count = 0;
            for (JsonNode auction : InstallApis.goods(task)) {
                count += auction.path("qty").asInt();
            }
            if (items == null || !items.isArray() || items.size() != count) {
                throw new ApiException("FAIL_BIZ_PARAM_ERROR", "商品信息与工单不符");
            }
            for (JsonNode item : items) {
                if (item.path("sn1").asText("").isEmpty() || item.path("picUrls").size() == 0) {
                    throw new ApiException("FAIL_BIZ_PARAM_ERROR", "请填写保修卡号并上传图片");
                }
            }
            workOrder.set("items", items);
            TowerApis.verified(task);
            return null;
        });
        server.register(API + "updateService", (params, state) -> {
            ObjectNode task = GatewayServer.task(state, params);
            ObjectNode card = workCard(state, params, task.path("workCardId").asText());
            if (!"1".equals(card.path("taskStatus").asText())) {
                throw new ApiException("FAIL_BIZ_WORKCARD_STATUS_ERROR", "工单状态已变更，请刷新");
            }
            long price = params.path("price").asLong();
            String status;
            String progress;
            switch (params.path("actionType").asInt()) {
                case 1:
                    if (price > 0 && "2".equals(card.path("bizOrderType").asText())) {
                        payCode(card, params);
                    }
                    status = price > 0 ? "2" : "5";
                    progress = price > 0 ? "服务完成，待支付尾款" : "服务完成";
                    break;
                case 2:
                    status = "3";
                    progress = "商品已返厂维修";
                    break;
                case 3:
                    if (params.path("reason").asText("").trim().isEmpty()) {
                        throw new ApiException("FAIL_BIZ_PARAM_ERROR", "请填写关闭原因");
                    }
                    status = "6";
                    progress = "服务已关闭：" + params.path("reason").asText().trim();
                    break;
                default:
                    throw new ApiException("FAIL_BIZ_PARAM_ERROR", "未知的操作类型");
            }
            ArrayNode images = card.putArray("images");
            for (String url : params.path("picUrlStr").asText("").split(",")) {
                if (!url.isEmpty()) {
                    images.add(url);
                }
            }
            card.put("extraFee", price > 0 ? String.format("%d.00", price) : "0.00");
            card.put("additionalDesc", params.path("memo").asText(""));
            card.put("taskStatus", status);
            card.put("statusDesc", progress);
            card.withArrayProperty("progressList").insertObject(0)
                    .put("title", progress).put("processDate", LocalDateTime.now().format(MINUTE));
            task.put("workCardStatus", status);
            task.put("statusName", progress);
            task.put("taskStatus", 1);
            return null;
        });
        server.register("mtop.tmall.fuwufront.workcardsiteservice.queryWorkCardDetail", (params, state) -> {
            ObjectNode card = workCard(state, params, params.path("workCardId").asText());
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            card.fields().forEachRemaining(field -> {
                if (WORK_CARD.contains(field.getKey())) {
                    data.set(field.getKey(), field.getValue());
                }
            });
            return data;
        });
        server.register(API + "repeatFinalPay", (params, state) -> {
            ObjectNode card = workCard(state, params, params.path("workCardId").asText());
            if (!"2".equals(card.path("taskStatus").asText())
                    || card.path("bizOrderId").asLong() != params.path("bizOrderId").asLong()) {
                throw new ApiException("FAIL_BIZ_WORKCARD_STATUS_ERROR", "该订单无需支付尾款");
            }
            payCode(card, params);
            card.put("taskStatus", "5");
            card.put("statusDesc", "尾款已支付，服务完成");
            card.withArrayProperty("progressList").insertObject(0)
                    .put("title", "尾款已支付，服务完成")
                    .put("processDate", LocalDateTime.now().format(MINUTE));
            for (JsonNode task : state.path("tasks")) {
                if (task.path("workCardId").asText().equals(card.path("workCardId").asText())) {
                    ((ObjectNode) task).put("workCardStatus", "5");
                    ((ObjectNode) task).put("statusName", "尾款已支付，服务完成");
                }
            }
            return null;
        });
    }

    /** The worker's work card of that id. */
    private static ObjectNode workCard(ObjectNode state, JsonNode params, String workCardId) throws ApiException {
        ObjectNode worker = GatewayServer.worker(state, params);
        for (JsonNode card : state.path("workCards")) {
            if (card.path("workCardId").asText().equals(workCardId) && GatewayServer.isWorkers(card, worker)) {
                return (ObjectNode) card;
            }
        }
        throw new ApiException("FAIL_BIZ_WORKCARD_NOT_EXIST", "工单不存在");
    }

    /** Passes when the request's code is the customer's payment code. */
    private static void payCode(JsonNode card, JsonNode params) throws ApiException {
        if (!card.path("payCode").asText().equals(params.path("code").asText())) {
            throw new ApiException("FAIL_BIZ_CODE_ERROR", "付款码无效，请重新扫描");
        }
    }
}
