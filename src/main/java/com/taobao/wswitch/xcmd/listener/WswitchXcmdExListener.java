/*
 * Receives xcmd push events and decides which configuration groups must be synced again. onEvent
 * hands each event's value to the ConfigContainer executor, where xcmdActionCenter parses the JSON
 * into XcmdContent, builds an "av|cv" version string and, for update commands, filters the group
 * entities through getMissedXcmdEntities. If nothing needs syncing, the version is saved through
 * XcmdUtils right away. Otherwise an XcmdSyncRequest is started with the missed entities and the
 * version. Group state is read from the shared ConfigContainer singleton.
 */
package com.taobao.wswitch.xcmd.listener;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.XcmdContent;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.net.request.XcmdSyncRequest;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.xcommand.NewXcmdEvent;
import mtopsdk.mtop.xcommand.NewXcmdListener;

/**
 * Wswitch xcmd实现.
 * 
 */
public class WswitchXcmdExListener implements NewXcmdListener{

    /**
     * Created eagerly when the class loads, so getInstance returns the same listener every time
     * without locking.
     */
    private static WswitchXcmdExListener instance = new WswitchXcmdExListener();

    public static WswitchXcmdExListener getInstance(){
        return instance;
    }

    @Override
    public void onEvent(final NewXcmdEvent newXcmd){
        // A null event is only logged and no task is submitted.
        if(newXcmd == null){
            LogUtil.Loge("ConfigContainer", "xcmd obj is blank!");
        }else{
            try{
                // Parsing and sync run on the container's executor, off the caller's thread; if
                // submit throws, the event is logged and dropped.
                ConfigContainer.getInstance().executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        xcmdActionCenter(newXcmd.getValue());
                    }
                });
            }catch(Exception e){
                LogUtil.Loge("ConfigContainer", "[onEvent]WswitchXcmdExListener submit onEvent Task error", e);
            }
        }
    }

    public void xcmdActionCenter(String json){

        if(StringUtils.isBlank(json)){
            LogUtil.Loge("ConfigContainer", "[xcmdActionCenter]xcmd content is blank!");
        }else{
            XcmdContent xcmdContent = getXcmdContent(json);
            if (xcmdContent != null) {
                String xcmdVersion = getXcmdVersion(xcmdContent);
                String actionCode = xcmdContent.getF();
                // A blank action code defaults to "u", so commands without one are treated as
                // updates; every other code is ignored.
                if(StringUtils.isBlank(actionCode)) actionCode = "u";
                //for update
                List<XcmdGroupEntity> updateEntities = xcmdContent.getD();
                // Only logged here; checkUpdate repeats the emptiness check and returns without
                // doing anything.
                if(updateEntities == null || updateEntities.isEmpty()) LogUtil.Loge("ConfigContainer", "[xcmdActionCenter]xcmd action entities is blank!");
                if ("u".equalsIgnoreCase(actionCode)) checkUpdate(updateEntities, xcmdVersion);
            }
        }
    }

    /**
     * Joins the two parts only when both are non-blank, for example av "3" and cv "7" give "3|7";
     * otherwise returns null.
     */
    private String getXcmdVersion(XcmdContent xcmdContent) {
        String xcmdVersion = null;
        if (!StringUtils.isBlank(xcmdContent.getAv()) && !StringUtils.isBlank(xcmdContent.getCv())) {
            StringBuilder versionBuilder = new StringBuilder(xcmdContent.getAv());
            versionBuilder.append("|");
            versionBuilder.append(xcmdContent.getCv());
            xcmdVersion = versionBuilder.toString();
        }
        return xcmdVersion;
    }

    /**
     * Returns null for empty input or when fastjson fails to parse, and the caller then does
     * nothing.
     */
    private XcmdContent getXcmdContent(String json) {
        XcmdContent xcmdContent = null;
        try {
            if (StringUtils.isEmpty(json)) {
                xcmdContent = null;
            } else {
                xcmdContent = JSON.parseObject(json, XcmdContent.class);
            }
        } catch (Exception e) {
            LogUtil.Loge("ConfigContainer", "xcmd response to Object list error," + "content:" + json + "detail:", e);
        }
        return xcmdContent;
    }

    /**
     * An empty missed list means local caches are current, so the new version is saved
     * immediately; otherwise saving is left to the sync request. Exceptions from starting the
     * request are logged, not rethrown.
     */
    private void checkUpdate(List<XcmdGroupEntity> updateEntities, String xcmdVersion){
        if(updateEntities != null && !updateEntities.isEmpty()){
            List<XcmdGroupEntity> missedEntities = getMissedXcmdEntities(updateEntities);
            if(missedEntities == null || missedEntities.isEmpty()) {
                XcmdUtils.saveXcmdVersion(xcmdVersion);
                LogUtil.Logi("ConfigContainer", "[checkUpdate]xcmd update entities is blank");
                return;
            }
            try{
                LogUtil.Logi("ConfigContainer", "[checkUpdate]XcmdSyncRequest run");
                new XcmdSyncRequest(missedEntities, xcmdVersion).execute(new Object());
            }catch(Exception e){
                LogUtil.Loge("ConfigContainer", "[checkUpdate]sync resources from cdn error,detail:", e);
            }
        }
    }

    /**
     * Keeps legal entities for groups this client has requested before: forced ones always, others
     * only when the local config id matches and the cache is missing the entity's version.
     */
    private List<XcmdGroupEntity> getMissedXcmdEntities(List<XcmdGroupEntity> xcmdEntities){
        List<XcmdGroupEntity> list = null;
        if(xcmdEntities != null && !xcmdEntities.isEmpty()){
            ValidConfig validConfig = null;
            long version = 0l;
            list = new ArrayList<XcmdGroupEntity>();
            String strVersion = null;
            for(XcmdGroupEntity e : xcmdEntities){
                if(EntityHelper.isXcmdGroupEntityLegal(e)){
                    final String groupName = e.getG();
                    //如果本地从来没请求过，忽略xcmd更新
                    if (!ConfigContainer.getInstance().isGroupEverRequested(groupName)) {
                        continue;
                    }

                    // A forced update skips the id and version checks below.
                    if(EntityHelper.isForceUpdateNeeded(e.getS())){
                        list.add(e);
                        continue;
                    }
                    validConfig = ConfigContainer.getInstance().getValidConfigByGroupName(groupName);
                    // Entities whose id check does not match the current local config are skipped.
                    if(validConfig != null && e.isOiContainsId(validConfig.getId())){
                        version = 0l;
                        strVersion = e.getV();
                        // An empty version string leaves version at 0, so "" is checked against
                        // version 0.
                        if(!(StringUtils.isEmpty(strVersion))) version = Long.valueOf(strVersion);
                        // The cache-miss check runs only when enqueueIfAbsent returns false for
                        // this group and version.
                        if(!ConfigStatusUtil.enqueueIfAbsent(null, groupName, strVersion)){
                            if(ConfigContainer.getInstance().isGroupCacheMiss(groupName, e.getI(), version)) list.add(e);
                        }
                    }
                }
            }
        }
        // Null only when the input was null or empty; otherwise a list, possibly empty.
        return list;
    }
}
