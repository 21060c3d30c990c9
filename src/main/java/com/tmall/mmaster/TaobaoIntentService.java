/*
 * Receives agoo push messages, turns the JSON "body" into a LatestOrderMessage, and posts a
 * notification that opens MyMsgActivity when tapped. It then saves the message with MessageStore
 * and broadcasts the "receiveOrder" action so listeners can refresh. The error, registration and
 * unregistration callbacks only write to the log.
 */
package com.tmall.mmaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.agoo.TaobaoBaseIntentService;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.MyMsgActivity;
import com.tmall.mmaster.model.LatestOrderMessage;
import com.tmall.mmaster.common.db.MessageStore;

import java.util.Random;

public class TaobaoIntentService extends TaobaoBaseIntentService{

	// 接收push消息
	@Override
	protected void onMessage(Context context, Intent intent) {
		// A push with no "body" extra is ignored, because JSON.parseObject then
		// returns null and there is nothing to show or store.
		String content = intent.getStringExtra("body");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each notification is posted under a random id, so a new push normally shows beside
		// earlier ones instead of replacing them.
		Random random = new Random();
		// Request code 0 with the same target intent means every notification reuses and updates
		// one PendingIntent, and all of them open MyMsgActivity.
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(this, MyMsgActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	
		JSONObject obj  = JSON.parseObject(content);
		if (obj == null) {
			return;
		}
		
		LatestOrderMessage orderMessage =new LatestOrderMessage();
		orderMessage.title =obj.getString("title");
		orderMessage.content =obj.getString("text");
		orderMessage.type =0;
		// "exts" holds a second JSON string; when it is absent, orderId, sellerId and pubTime stay
		// unset.
		String exts = obj.getString("exts");
		if(exts !=null){
			JSONObject objexts = JSON.parseObject(exts);
			orderMessage.orderId = objexts.getString("orderId");
			orderMessage.sellerId =objexts.getString("sellerId");
			orderMessage.pubTime =objexts.getString("orderTime");
		}
		
		Notification notification = getNotification(orderMessage.title);
		notification.tickerText = content;
		// recoverBuilder rebuilds a Builder from the legacy notification, so its icon, ticker, LED
		// settings and flags carry over while the title, text and tap intent are added.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(orderMessage.title).setContentText(orderMessage.content).setContentIntent(pi).build();
		nm.notify(random.nextInt(), notification);
		
		MessageStore store;
		// Saving runs after notify, so a store failure is only logged and the notification still
		// shows; the broadcast is sent only if save does not throw.
		try {
			store = new MessageStore(context);
			store.save(orderMessage);
			Intent receive = new Intent();
		    receive.setAction("receiveOrder");
		    sendBroadcast(receive);
		} catch (Exception e) {
			Log.e("TaobaoIntentService", "exception",e);
		}
		
	}

	/**
	 * Builds a legacy notification that cancels itself on tap and flashes a green LED for 3000 ms.
	 */
	private Notification getNotification(String tickerText) {
		Notification result = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
		result.flags = Notification.FLAG_AUTO_CANCEL;
		result.defaults = Notification.DEFAULT_LIGHTS;
		result.ledARGB = Color.GREEN;
		result.ledOnMS = 3000;
		// This is OR-ed in rather than assigned, so FLAG_AUTO_CANCEL set above is kept.
		result.flags |= Notification.FLAG_SHOW_LIGHTS;
		return result;
	}

	// 接收错误状态
	@Override
	protected void onError(Context arg0, String arg1) {
		Log.e("AgooInit", "meet error: "+arg1);
	}
	
	// agoo注册时产生的一些信息
	@Override
	protected void onRegistered(Context arg0, String arg1) {
		Log.e("AgooInit", "Agoo registered"+arg1);
	}

	// agoo反注册时产生的一些信息
	@Override
	protected void onUnregistered(Context arg0, String arg1) {
		Log.e("AgooInit", "Agoo unregisted"+arg1);
	}

}
