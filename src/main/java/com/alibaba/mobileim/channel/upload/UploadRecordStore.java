/*
 * Persists UploadRecord entries so ChunkUploader can resume an upload. Records are found by File,
 * inserted before the first chunk, updated after each accepted chunk, and removed by the record's
 * file name.
 */
package com.alibaba.mobileim.channel.upload;

import java.io.File;

public interface UploadRecordStore {
	
	/**
	 * 查找缓存的上传记录
	 */
	public UploadRecord findRecord(File file);
	
	/**
	 * 删除上传记录
	 * @param encryptFileName 上传记录中的文件名
	 */
	public boolean removeRecord(String encryptFileName);
	
	
	/**
	 * 更新上传记录
	 */
	public boolean updateRecord(UploadRecord uploadRecord);
	
	/**
	 * 插入一条上传记录
	 */
	public boolean insertRecord(UploadRecord uploadRecord);
}
