/*
 * Loads typefaces from the app's assets and caches each one in a static map, so an asset is read
 * once per font key. getInstance lazily builds one FontManager from the application context given
 * by DataProviderFactory; getFont returns the cached or newly created typeface for a FontType, and
 * FLFont wraps that call, turning a NullPointerException into a null result.
 */
package com.ali.user.mobile.ui.widget.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

	public enum FontType {
		TANG_SH ("tang_sh");

		String value;
		FontType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private final static Map<String, Typeface> CACHE_FONT_MAP = new HashMap<String, Typeface>();
	private static FontManager FONT_MANAGER = null;
	private AssetManager mAssetManager;

	private FontManager(Context application) {
		this.mAssetManager = application.getAssets();
	}

	public static FontManager getInstance() {
		if (FONT_MANAGER == null) {
			synchronized (FontManager.class) {
				if (FONT_MANAGER == null)
					FONT_MANAGER = new FontManager(DataProviderFactory.getApplicationContext());
			}
		}
		return FONT_MANAGER;
	}

	public Typeface getFont(FontType type) {
		Typeface font = null;
		// A null type returns null without touching the cache.
		if (null == type)
			return font;
		String fontName = type.getValue();
		switch (type) {
			case TANG_SH:
				if (CACHE_FONT_MAP.containsKey(fontName))
					font = CACHE_FONT_MAP.get(fontName);
				else {
					// TANG_SH loads alimember_iconfont.ttf and stores it under "tang_sh" for later
					// calls.
					font = Typeface.createFromAsset(this.mAssetManager, "alimember_iconfont.ttf");
					CACHE_FONT_MAP.put(fontName, font);
				}
				break;
			default:
				break;
		}
		return font;
	}

	public static class FLFont {
		public static Typeface getFont(FontType type) {
			Typeface font = null;
			try {
				font = FontManager.getInstance().getFont(type);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return font;
		}
	}
}
