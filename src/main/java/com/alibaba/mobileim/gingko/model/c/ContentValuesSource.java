/*
 * Supplies a ContentValues row, used by the DataBaseUtils entity insert methods.
 */
package com.alibaba.mobileim.gingko.model.c;

import android.content.ContentValues;

/**
 * {@link ContentValues} 数据源
 */
public interface ContentValuesSource {
	public ContentValues getContentValues();
}
