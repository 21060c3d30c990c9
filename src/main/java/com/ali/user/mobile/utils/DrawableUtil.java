/*
 * Fetches an image from a URL's stream on the calling thread and decodes it into a Drawable,
 * returning null for an empty URL or any failure.
 */
package com.ali.user.mobile.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DrawableUtil {
	public static Drawable getDrawableFromUrl(String url) {
		Drawable ret = null;
		if(!TextUtils.isEmpty(url)){
			InputStream istr = null;
			try {
				istr = new URL(url).openStream();
				ret = Drawable.createFromStream(istr, "");
			} catch (Exception e) {
				e.printStackTrace();
				UTUtil.sendUT("Event_RefreshImgCheckCodeFail", null);
				a.a_2.a("Page_EmailReg", "getImgCheckCode", "checkcode_500", "图形验证码获取失败");
			} finally {
				if(istr != null){
					try {
						istr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
				
		return ret;
	}
	
}
