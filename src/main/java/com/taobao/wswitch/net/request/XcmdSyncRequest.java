/*
 * Downloads the config groups listed in a command off the UI thread and merges them into
 * ConfigContainer. For each group it fetches the content from the CDN, parses it, and replaces the
 * local ValidConfig unless the local one is already as new. Each group that is taken or that fails
 * to download or parse sends a receipt. Updated configs are applied to runtime and to disk
 * together, and the command version is saved only if both succeed. Every listed group is then
 * removed from the pending queue.
 */
package com.taobao.wswitch.net.request;

import android.os.AsyncTask;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.util.CdnResourceUtil;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.StringUtils;
import com.taobao.wswitch.util.UserTrackUtil;
import com.taobao.wswitch.xcmd.listener.XcmdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XcmdSyncRequest extends AsyncTask<Object, Object, Object> {
    /**
     * xcommand group list
     */
    private final List<XcmdGroupEntity> xcmdResEntities;
    /**
     * Saved through XcmdUtils only after both the runtime update and the disk save succeed.
     */
    private String xcmdVersion;

    public XcmdSyncRequest(final List<XcmdGroupEntity> xcmdResEntities, String version) {
        this.xcmdResEntities = xcmdResEntities;
        this.xcmdVersion = version;
    }

    @Override
    protected Object doInBackground(Object... params) {

        // With no groups, nothing is fetched, saved or dequeued.
        if (xcmdResEntities == null || xcmdResEntities.isEmpty()) {
            return null;
        }
        // Collects updated configs keyed by their config name key; they are applied in one batch
        // after the loop.
        Map<String, ValidConfig> tmpMap = new HashMap<String, ValidConfig>();
        boolean result;
        for (XcmdGroupEntity xcmdGroupEntity : xcmdResEntities) {
            int status = xcmdGroupEntity.getS();
            // uri
            String uri = xcmdGroupEntity.getR();
            final String xcommand = CdnResourceUtil.syncCdnResource(uri, "SyncXcommandFromCdn");
            // null
            if (xcommand == null) {
                ConfigReceiptRequest.doReceipt(xcmdGroupEntity, "CDN_FILE_DOWNLOAD_FAILED");
                continue;
            }
            if (!StringUtils.isEmpty(xcommand)) {
                // decryption
                if (EntityHelper.isDefaultDecryptionNeeded(status)) {
                    // This only logs; the content is passed on unchanged.
                    LogUtil.Logd("ConfigContainer", "invoke security to decryption");
                }
                Map<String, ValidConfigUnit> detailMap = EntityHelper.getConfigKeyValueDetailByJson(xcommand);
                if (detailMap == null) {
                    // no content
                    LogUtil.Loge("ConfigContainer", "content map is empty!groupName:" +
                            xcmdGroupEntity.getG() + ",version:" + xcmdGroupEntity.getV() + ",uri:" + uri);
                    ConfigReceiptRequest.doReceipt(xcmdGroupEntity, "CDN_FILE_PARSE_FAILED");
                    continue;
                } else {
                    // get local validConfig
                    ValidConfig localValidConfig = ConfigContainer.getInstance().getValidConfigByGroupName(xcmdGroupEntity.getG());

                    // A missing local config is created fresh and always taken. An existing one is
                    // version-checked only when the remote id is 0 or matches its id. For example,
                    // local id 7 at version 12 against remote id 7 with version "12" is skipped,
                    // while remote id 9 with version "5" replaces it.
                    if (localValidConfig == null) {
                        localValidConfig = new ValidConfig();
                        localValidConfig.setConfigName(xcmdGroupEntity.getG());
                    } else if (xcmdGroupEntity.getI() == 0 || xcmdGroupEntity.getI() == localValidConfig.getId()) {
                        long localVersion = localValidConfig.getVersion();
                        // A group skipped here sends no receipt but is still dequeued at the end.
                        if (localVersion >= Long.valueOf(xcmdGroupEntity.getV())) {
                            // local is newest
                            continue;
                        }
                    }
                    // download success, send receipt
                    ConfigReceiptRequest.doReceipt(xcmdGroupEntity, null);
                    // update kcfgWithTimerMap
                    localValidConfig.setKcfgWithTimerMap(detailMap);
                    // update lastUpdateTime
                    localValidConfig.setLastUpdateTime(System.currentTimeMillis());
                    localValidConfig.setVersion(Long.valueOf(xcmdGroupEntity.getV()));
                    localValidConfig.setStatus(xcmdGroupEntity.getS());
                    localValidConfig.setId(xcmdGroupEntity.getI());
                    String configKey = EntityHelper.getConfigNameKey(null, localValidConfig.getConfigName());
                    // A config whose name key comes back empty is dropped and never saved.
                    if (!StringUtils.isEmpty(configKey)) {
                        tmpMap.put(configKey, localValidConfig);
                        UserTrackUtil.commitSuccess("XcmdUpdateConfig", localValidConfig.getConfigUniqueKey());
                    }
                }
            }
        }
        // The non-short-circuit & runs the disk save even when the runtime update fails. An empty
        // map skips both and leaves result false, so the version is not saved.
        result = !tmpMap.isEmpty() ? (ConfigContainer.getInstance().updateRuntimeConfigs(tmpMap)
                & ConfigContainer.getInstance().saveConfigs2disk(tmpMap)) : false;
        if (result) {
            XcmdUtils.saveXcmdVersion(xcmdVersion);
        }
        // Reached on every path past the empty-list check, so failed and skipped groups also leave
        // the queue.
        removeRequestRecord();
        return null;
    }

    private void removeRequestRecord() {
        //delete group from queue
        if (xcmdResEntities != null && xcmdResEntities.size() > 0) {
            for (XcmdGroupEntity xcmdGroupEntity : xcmdResEntities) {
                // Dequeues by group name and remote version, with a null first argument.
                ConfigStatusUtil.dequeue(null, xcmdGroupEntity.getG(), xcmdGroupEntity.getV());
            }
        }
    }
}
