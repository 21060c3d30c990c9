// Part of the gateway's server stand-in: looking up a scanned code (msf.scanCode). State:
// "scanCodes" maps a code (the text of the QR or bar code on the goods or the work card) to the id
// of a task in "tasks". The reply is the task the code belongs to, {id, workCardId, bizType,
// workCardStatus}, when that task is the signed-in worker's; any other code is refused with
// FAIL_BIZ_CODE_NOT_EXIST, whose message the scanner shows.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ScanApis implements ApiGroup {

    @Override
    public void register(GatewayServer server) {
        server.register("mtop.tmall.fuwufront.msf.scanCode", (params, state) -> {
            ObjectNode worker = GatewayServer.worker(state, params);
            JsonNode taskId = state.path("scanCodes").path(params.path("code").asText());
            ObjectNode task = taskId.canConvertToLong() ? GatewayServer.task(state, worker, taskId.asLong()) : null;
            if (task == null) {
                throw new ApiException("FAIL_BIZ_CODE_NOT_EXIST", "未找到该码对应的工单");
            }
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            data.put("id", task.path("id").asLong());
            data.put("workCardId", task.path("workCardId").asText(null));
            data.put("bizType", task.path("bizType").asText(""));
            data.put("workCardStatus", task.path("workCardStatus").asText(""));
            return data;
        });
    }
}
