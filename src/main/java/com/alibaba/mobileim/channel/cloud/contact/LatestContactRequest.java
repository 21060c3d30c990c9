/*
 * Builds one recent-contacts query for the account, sends it either over TCP or by HTTP POST (sync
 * or async), and turns the reply into a list of RecentContact objects plus a server timestamp for
 * the DataCallback. The TCP reply also carries messages, and MessageParser turns them into the
 * last message for each contact. The HTTP reply is decoded first, and it is retried on two
 * specific codes. sendRequest must start the cloudRequest timer before any reply arrives, because
 * dispatchResponse calls recordCost, which reads that timer. Every failure path ends in onError.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.cloud.base.CloudBaseRequest;
import com.alibaba.mobileim.channel.cloud.base.CloudRequestTimer;
import com.alibaba.mobileim.channel.cloud.itf.LatestContactPacker;
import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.cloud.parser.MessageParser;
import com.alibaba.mobileim.channel.message.Message2;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.StatisticsUtils;
import com.alibaba.mobileim.channel.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestContactRequest extends CloudBaseRequest {

    private static final String tag = LatestContactRequest.class.getSimpleName();
    /**
     * Shared by all instances so that recordCost can log a running average cost over every request
     * made in the process.
     */
    private static long totalCost;
    private static long requestCount;
    private int count;
    private String[] contactIds;
    private long cursor;
    private boolean autoMode;

    public LatestContactRequest(EgoAccount account,int count,boolean autoMode,long cursor,int timeOut,String[] contactIds,DataCallback callback) {
        super(account,timeOut,callback);
        this.count=count;
        this.autoMode=autoMode;
        this.cursor=cursor;
        this.contactIds=contactIds;
    }

    @Override
    protected void sendRequest(boolean isSync) {
        LatestContactPacker request = new LatestContactPacker();
        // The local tag shadows the static log tag and holds the user id, which is used both for
        // signing and as the request's userId.
        String tag=getUserId();
        String contacts="";
        // A null contactIds array sends an empty string, and an array like {"a","b"} sends "a,b".
        if(contactIds!=null) {
            contacts= TextUtils.join(",", contactIds);
        }
        try {
            request.sign(account.getCloudToken(), ((long)context.getServerTime())/1000, tag);
            request.setUniqKey(account.getCloudUniqKey());
        } catch (RemoteException e) {
            Logger.error("WxException",e.getMessage(),e);
        }
        request.setUserId(tag);
        request.setTimestamp(context.getServerTime()/1000);
        request.setContactIds(contacts);
        request.setCount(count);
        // The two transports encode the same choice differently: TCP takes a numeric auto flag (1
        // or 0), while HTTP takes the mode string "auto" or "manual".
        if(autoMode) {
            if(useTcp()) {
                request.setAuto(1);
            } else {
                request.setMode("auto");
            }
        } else {
            if(useTcp()) {
                request.setAuto(0);
            } else {
                request.setMode("manual");
            }
        }
        request.setCursor(cursor);
        StatisticsUtils.commitEvent(24215,"最近联系人","startRequestLatestContact");
        // The timer must be created and started before dispatch, because recordCost reads its cost
        // when the response is handled.
        this.cloudRequest = new CloudRequestTimer("getLatestContact",useTcp());
        this.cloudRequest.start();
        if(useTcp()) {
            dispatchTcpRequest(request.packTcpData());
        } else {
            // A sync HTTP call parses the reply on the calling thread. An async call hands this
            // object to asyncPost, and the reply then arrives through handleResult.
            if(isSync) {
               byte[] response= ChannelContext.getInstance().syncPost(ChannelContext.getCloudHost()+"imcloud/contact/recent",request.packHttpData());
               dispatchResponse(response);
            } else {
                ChannelContext.getInstance().asyncPost(ChannelContext.getCloudHost()+"imcloud/contact/recent",request.packHttpData(),this);
            }
        }
    }

    @Override
    public void handleResult(Object... o) {
        // Only a single non-null String result is accepted; a null array, a different length or a
        // null string all end in onError(11).
        if(o!=null&&o.length==1) {
            String content=(String)o[0];
            if(content!=null) {
                dispatchResponse(content.getBytes());
                return;
            }
        }
        onError(11,"");
    }

    private void dispatchResponse(byte[] responseData) {
        recordCost();
        if(useTcp()) {
            parseTcpResponse(responseData);
        } else {
            parseHttpResponse(responseData);
        }
    }

    private void parseTcpResponse(byte[] responseData) {
        try {
            // TCP replies are read as plain text with the platform charset, while HTTP replies go
            // through decodeResponse first.
            String result = new String(responseData);
            if(IMChannel.DEBUG){
                Logger.debug(tag,"LatestContactCallback:"+result);
            }
            JSONObject response=new JSONObject(result);
            // The TCP reply uses the key "code", where the HTTP reply uses "retCode".
            int retcode =response.getInt("code");
            if(retcode==0) {
                List<RecentContact> contactList=new ArrayList<RecentContact>();
                JSONObject entity=response.getJSONObject("result");
                JSONArray cus=entity.getJSONArray("cnts");
                long timeStamp=0;
                if(entity.has("timestamp")) {
                    timeStamp=entity.getLong("timestamp");
                }
                String actorId=entity.getString("actor");
                if(AccountUtils.isTaobaoId(actorId)) {
                    actorId=AccountUtils.tbIdToHupanId(actorId);
                }
                HashMap<String,Message2> latestMessage =new HashMap<String, Message2>();
                if(cus!=null) {
                    int count=cus.length();
                    for(int i=0;i<count;i++) {
                        JSONObject tmp=cus.optJSONObject(i);
                        // Every cnts entry must have "time" and "uid"; if either is missing, the
                        // exception aborts the whole reply into onError(254) instead of skipping
                        // that entry.
                        long maxSendStamp=tmp.getLong("time");
                        String uid=tmp.getString("uid");
                        if(AccountUtils.isTaobaoId(uid)) {
                            uid=AccountUtils.tbIdToHupanId(uid);
                        }
                        RecentContact contact=new RecentContact();
                        contact.setLastMsgTime(maxSendStamp);
                        contact.setContactId(uid);
                        contactList.add(contact);
                        // The contact entry itself is passed in as a message object, so it also
                        // needs a "uuid" value for parseMessage.
                        List<Message2> messageItems=MessageParser.parseMessage(tmp,actorId,uid);
                        if(!messageItems.isEmpty()){
                            // Only the last parsed message is kept per uid, and a repeated uid
                            // overwrites the earlier entry.
                            latestMessage.put(uid,messageItems.get(messageItems.size()-1));
                        }
                    }
                }
                if(callback!=null) {
                    callback.onSuccess(contactList,timeStamp,latestMessage);
                }
                StatisticsUtils.commitEvent(24215,"最近联系人","onSuccess");
            } else {
                Logger.debug(tag,"LatestContactCallback retcoparseHttpResult retcode="+retcode);
                onError(254,"");

            }
        } catch (Exception e) {
            Logger.debug(tag,e);
            Logger.error("WxSdk",e.getMessage(),e);
            onError(254,"");
        }
    }

    private void parseHttpResponse(byte[] responseData) {
        try {
            String result = decodeResponse(responseData);
            if(IMChannel.DEBUG){
                Logger.debug(tag,"LatestContactCallback:"+result);
            }
            JSONObject response=new JSONObject(result);
            int retcode =response.getInt("retCode");
            if(retcode==0) {
                List<RecentContact> contactList=new ArrayList<RecentContact>();
                JSONObject entity=response.getJSONObject("result");
                JSONArray cus=entity.getJSONArray("cnts");
                long timeStamp=0;
                if(entity.has("timestamp")) {
                    timeStamp=entity.getLong("timestamp");
                }
                if(cus!=null) {
                    int count=cus.length();
                    for(int i=0;i<count;i++) {
                        JSONObject tmp=cus.optJSONObject(i);
                        // Unlike the TCP path, HTTP entries without a cntId are skipped quietly
                        // instead of failing the reply.
                        if(tmp!=null&&tmp.has("cntId")) {
                            String id=tmp.getString("cntId");
                            long sndStamp=0;
                            long rcvStamp=0;
                            if(tmp.has("cntSnd")) {
                                sndStamp=tmp.getLong("cntSnd");
                            }
                            // the later of the last send and receive time
                            long maxSendStamp=sndStamp;
                            if(tmp.has("cntRcv")) {
                                rcvStamp=tmp.getLong("cntRcv");
                                // For example, cntSnd 100 and cntRcv 150 give a last message time
                                // of 150; a missing cntRcv keeps the send time.
                                if(sndStamp<rcvStamp) {
                                    maxSendStamp=rcvStamp;
                                }
                            }
                            if(AccountUtils.isTaobaoId(id)) {
                                id=AccountUtils.tbIdToHupanId(id);
                            }
                            RecentContact contact=new RecentContact();
                            contact.setLastMsgTime(maxSendStamp);
                            contact.setContactId(id);
                            contactList.add(contact);
                        }
                    }
                }
                if(callback!=null) {
                    callback.onSuccess(contactList,timeStamp);
                }
                StatisticsUtils.commitEvent(24215,"最近联系人","onSuccess");
                return;
            } else if(retcode==51001||retcode==51003){
                retryCount++;
                if(retryCount<3) {
                    retry();
                    return;
                }
                Logger.error(tag,"循环次数过多");
                StatisticsUtils.commitEvent(24215,"最近联系人","onError="+retcode);
            }
        } catch (JSONException e) {
            Logger.debug(tag,e);
            Logger.error("WxException",e.getMessage(),e);
        }
        // This is reached by any non-zero code other than the retry case, by exhausted retries, or
        // by a JSON error, because success and retry return early.
        onError(254,"");
    }

    @Override
    protected int getCommand() {
        return 0x1004;
    }

    /**
     * Adds this request's cost into the shared totals and logs the integer average. For example,
     * costs of 100, 200 and 301 give 601/3 = 200.
     */
    private synchronized void recordCost() {
        totalCost+=cloudRequest.getCost();
        requestCount++;
        if(useTcp()) {
            Logger.info("CloudPref", "getlatestcontact use tcp avg cost:" + totalCost / requestCount+" count="+requestCount);
        } else {
            Logger.info("CloudPref", "getlatestcontact use http avg cost:" + totalCost / requestCount+" count="+requestCount);
        }
    }
}
