package com.alibaba.mobileim.channel.upload;

/**
 * Resume state for one file; offset and chunkIndex advance together after each accepted chunk.
 */
public class UploadRecord{
	/**
	 * 上传id
	 */
	public Integer uploadId;
	/**
	 * 进行到第几个分块
	 */
	public Integer chunkIndex;
	/**
	 * 需要上传的偏移量 单位：byte
	 */
	public Long offset;
	/**
	 * 上传记录的文件名
	 */
	public String fileName;
	/**
	 * 文件完整路径
	 */
	public String filePath;
}
