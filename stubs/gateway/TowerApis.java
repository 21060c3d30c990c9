// Part of the gateway's server stand-in: the server-driven work-order forms (the app's tower
// engine). State: a task of "tasks" may hold "workOrder": {"form": name, "identifyCode": the
// customer's code, "pictureUrls": [the photos sent with the verification]}; "workOrderForms" maps a
// form name to its form description, a list of components {"tag", "id", "fields"}. A task without
// a work order shows the "default" form. Each reply's form is computed from the task: the stored
// components, their fields filled from the task's state; the code input, photo upload and submit
// button only on the identify form of an order not yet verified (taskStatus 0). The form goes out
// as the reply's "value", a JSON string, as the app reads it.
package gateway;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TowerApis implements ApiGroup {

    @Override
    public void register(GatewayServer server) {
        server.register("mtop.tmall.fuwufront.workcardsiteservice.queryWorkCard",
                (params, state) -> formReply(state, GatewayServer.task(state, params), false));
        server.register("mtop.tmall.fuwufront.msf.getTaskDetail",
                (params, state) -> formReply(state, GatewayServer.task(state, params), true));
        server.register("mtop.tmall.fuwufront.msf.verifiedTask", (params, state) -> {
            ObjectNode task = GatewayServer.task(state, params);
            ArrayNode urls = workOrder(task, params).putArray("pictureUrls");
            for (String url : params.path("pictureUrls").asText().split(",")) {
                if (!url.isEmpty()) {
                    urls.add(url);
                }
            }
            verified(task);
            return null;
        });
    }

    /** The work order of a task not yet verified, when the request carries its customer's code. */
    static ObjectNode workOrder(ObjectNode task, JsonNode params) throws ApiException {
        if (task.path("taskStatus").asInt() != 0) {
            throw new ApiException("FAIL_BIZ_TASK_VERIFIED", "该工单已核销");
        }
        ObjectNode workOrder = task.withObjectProperty("workOrder");
        if (!workOrder.path("identifyCode").asText().equals(params.path("identifyCode").asText())) {
            throw new ApiException("FAIL_BIZ_IDENTIFY_CODE_ERROR", "核销码错误，请重新输入");
        }
        return workOrder;
    }

    /** Marks the task verified. */
    static void verified(ObjectNode task) {
        task.put("taskStatus", 1);
        task.put("statusName", "已核销");
    }

    private static ObjectNode formReply(ObjectNode state, ObjectNode task, boolean identify) throws ApiException {
        String name = task.path("workOrder").path("form").asText("default");
        JsonNode stored = state.path("workOrderForms").path(name);
        if (!stored.isArray()) {
            throw new ApiException("FAIL_BIZ_FORM_NOT_EXIST", "工单表单不存在");
        }
        boolean open = identify && task.path("taskStatus").asInt() == 0;
        ObjectNode form = GatewayServer.MAPPER.createObjectNode();
        ArrayNode structure = form.putArray("structure");
        for (JsonNode component : stored) {
            String tag = component.path("tag").asText();
            if (!open && (tag.equals("identifycode") || tag.equals("upload") || tag.equals("buttons"))) {
                continue;
            }
            ObjectNode copy = component.deepCopy();
            fill(tag, copy.withObjectProperty("fields"), task);
            structure.add(copy);
        }
        form.putObject("common").put("taskId", task.path("id").asText());
        ObjectNode data = GatewayServer.MAPPER.createObjectNode();
        try {
            data.put("value", GatewayServer.MAPPER.writeValueAsString(form));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    /** Fills a component's fields from the task (other tags keep their stored fields). */
    private static void fill(String tag, ObjectNode fields, ObjectNode task) {
        switch (tag) {
            case "workcardstatus":
                fields.put("statusDesc", task.path("statusName").asText());
                break;
            case "orderitem":
                fields.put("imgUrl", task.path("picUrl").asText());
                fields.put("title", task.path("title").asText());
                fields.put("skuDesc", task.path("sku").asText());
                fields.put("price", task.path("price").asText());
                break;
            case "fieldlabels":
                ArrayNode rows = fields.putArray("componentList");
                row(rows, "text", "服务编号:", task.path("workCardId").asText());
                row(rows, "text", "服务对象:", task.path("receiverName").asText());
                row(rows, "mobile", "电       话:", task.path("receiverMobile").asText());
                row(rows, "text", "服务地址:", task.path("buyerAddress").asText());
                StringBuilder urls = new StringBuilder();
                for (JsonNode url : task.path("workOrder").path("pictureUrls")) {
                    urls.append(urls.length() > 0 ? "," : "").append(url.asText());
                }
                if (urls.length() > 0) {
                    row(rows, "images", "施  工  图:", urls.toString());
                }
                break;
            case "appointment":
                fields.put("appointTimeStr", task.path("appointTimeStr").asText());
                break;
            case "identifycode":
                fields.put("tips", "确认码已经发送到用户 " + task.path("receiverMobile").asText()
                        + " 手机中，请服务完成后向用户索取");
                break;
            case "buttons":
                for (JsonNode button : fields.path("buttons")) {
                    ((ObjectNode) button).withObjectProperty("params").put("taskId", task.path("id").asText());
                }
                break;
            default:
        }
    }

    private static void row(ArrayNode rows, String type, String label, String text) {
        rows.addObject().put("type", type).put("label", label).put("text", text);
    }
}
