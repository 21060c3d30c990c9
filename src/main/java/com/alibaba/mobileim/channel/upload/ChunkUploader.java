/*
 * Uploads a file in fixed-size chunks, sending one multipart POST per chunk, and can resume from a
 * stored record. upload computes or reuses the filecrc param and loads or creates an UploadRecord
 * through the UploadRecordStore. It then loops over readBlock and sendChunk, storing the new
 * offset and chunkIndex after each accepted chunk so that a later call can continue from there.
 * sendChunk writes the form fields and chunk bytes, turns the response code into success or
 * listener errors, and removes the record itself on some codes. The errorMessage field carries the
 * last response body or error text back as upload's return value.
 */
package com.alibaba.mobileim.channel.upload;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;
import com.taobao.statistic.TBS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class ChunkUploader{
	private static final String LOG_TAG = ChunkUploader.class.getSimpleName();
	
	/**
	 * Lookup uses the exact suffix text, so "Png" or "gif" find no entry. The null key holds the
	 * type used for names without a dot.
	 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static{
		MIME_TYPES.put(null, "image/jpep");
		MIME_TYPES.put("jpg", "image/jpep");
		MIME_TYPES.put("JPG", "image/jpep");
		MIME_TYPES.put("jpeg", "image/jpep");
		MIME_TYPES.put("JPEG",	 "image/jpep");
		MIME_TYPES.put("png",	 "image/png");
		MIME_TYPES.put("PNG",	 "image/png");
		MIME_TYPES.put("amr",	 "application/octet-stream");
		MIME_TYPES.put("AMR",	 "application/octet-stream");
		MIME_TYPES.put("zip",	 "application/zip");
		MIME_TYPES.put("ZIP",	 "application/zip");
		MIME_TYPES.put("rar", "application/zip");
		MIME_TYPES.put("RAR", "application/zip");
	}
	/**
	 * Every chunk except the last is this many bytes. For example, a 50000-byte file goes out as
	 * bytes 0-20459, 20460-40919 and 40920-49999, which is three requests.
	 */
	private int chunkSize = 20460;//20K
	private String uploadUrl;
	private File file;
	private Map<String,String> params;
	private DataCallback listener;
	private UploadRecordStore store;
	/**
	 * Despite the name, this also holds the server's response body after a successful chunk, and
	 * upload returns its bytes.
	 */
	private String errorMessage;
	/**
	 * Made once per uploader with the hyphens stripped, and reused for every chunk request this
	 * instance sends.
	 */
	private String boundary = UUID.randomUUID().toString().replace("-","");
	
	/**
	 * params must be non-null and mutable, because upload reads it and may put filecrc into it.
	 */
	public ChunkUploader(String url, File file, Map<String,String> params, UploadRecordStore store, DataCallback listener){
		this.uploadUrl = url;
		this.file = file;
		this.params = params;
		this.listener = listener;
		this.store = store;
	}
	
	/**
	 * Blocks the calling thread until all chunks are sent or one fails. If a stored record's
	 * offset is already at or past the file length, the loop never runs, success is reported, and
	 * null can be returned.
	 */
	public byte[] upload(){
		boolean ret = true;
		
		// The CRC covers the whole file and is computed at most once per call. Storing it in
		// params makes it go out as a form field with every chunk.
		String crc = params.get("filecrc");
		if(TextUtils.isEmpty(crc)){
			crc = FileChecksum.getCrc(file);
			params.put("filecrc", crc);
		}
		
		long fileLength = file.length();
		
		if(fileLength > 0 ){
			
			String filename = params.get("filename");
			UploadRecord uploadRecord = store.findRecord(file);//read from store
			
			if(null == uploadRecord){
				uploadRecord = new UploadRecord();
				uploadRecord.chunkIndex = 0;
				uploadRecord.offset = 0L;
				// Without a filename param, the name becomes the file name plus "__" plus the
				// current millis, so each fresh upload gets its own name. The same name is the key
				// for removeRecord and is sent as the filename field.
				uploadRecord.fileName = filename == null? file.getName()+"__"+System.currentTimeMillis() : filename;
				uploadRecord.filePath = file.getAbsolutePath();
				// The record is inserted before any chunk is sent, so a failure on the first chunk
				// still leaves a record at offset 0.
				store.insertRecord(uploadRecord);
			}
			
			long offset = uploadRecord.offset;
			int chunkIndex = uploadRecord.chunkIndex;
			
			if(listener!=null){
				// A resumed upload starts from the stored offset; for example, offset 40920 of
				// 50000 bytes reports 81.
				int progress = (int) ((offset*100)/fileLength);
				listener.onProgress(progress);
			}
			
			// The loop runs until the offset reaches or passes fileLength, so every byte is sent.
			while(offset < fileLength){
				
				// readBlock returns null on an I/O error and also when nothing is left to read at
				// this offset.
				byte[] block = readBlock(offset, chunkSize);
				if(block == null){
					//read block from position:offset cause error in filename
					errorMessage = "read block from position:"+offset+" cause error in file:"+file.getAbsolutePath();
					if(listener!=null){
						listener.onError(998, errorMessage);
					}
					ret = false;
					int token = IMChannel.getAppId();
					// statistics are only reported for these app ids
					if(token == 2 || token == 3 || token == 8){
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 998, errorMessage);//单块失败
						// Some chunks already accepted means a resumable break point, reported
						// with the CRC and the offset; otherwise the failure is reported as
						// happening before any chunk was sent.
						if(chunkIndex>0){
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 2, crc, offset);//文件上传断点
						}else{
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 3, crc);//文件上传失败（未传递分块）
						}
					}
					break;
				}
				
				long start = offset;
				long end = 0;
				
				// end is inclusive and is clamped for the last chunk: at offset 40920 of 50000,
				// 61380 exceeds the length, so end becomes 49999.
				if(chunkSize + offset > fileLength){
					end = fileLength-1;
				}else{
					end = chunkSize + offset -1;
				}
				
				boolean result = sendChunk(chunkIndex, start, end, block, uploadRecord.fileName);
				
				if(result){
					if(listener!=null){
						// Progress is based on bytes acknowledged so far; for example, end 20459
						// of 50000 gives 40.
						int progress = (int)(100*(end+1)/(fileLength));
						listener.onProgress(progress);
					}
					
					chunkIndex += 1;
					// The offset always advances by the full chunkSize, so after the last chunk it
					// passes the length (61380 > 50000) and the loop stops.
					offset += chunkSize;
					
					uploadRecord.offset = offset;
					uploadRecord.chunkIndex = chunkIndex;
					
					// The record is saved after every acknowledged chunk, so a later call restarts
					// at the next chunk instead of at zero.
					store.updateRecord(uploadRecord);//update record
				}else{
					// The record keeps the last acknowledged offset for a retry, unless sendChunk
					// already removed it on a 409 or 205.
					ret = false;
					int token = IMChannel.getAppId();
					if(token == 2 || token == 3 || token == 8){
						if(chunkIndex>0){
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 2, crc, offset);//文件上传断点
						}else{
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 3, crc);//文件上传失败（未传递分块）
						}
					}
					break;
				}
			}
			if(ret){
				if(listener!=null){
 					listener.onProgress(100);
					// The last chunk's response body is passed to the listener as the single
					// element of the array.
					listener.onSuccess(new Object[]{errorMessage});	
				}
				// The record is removed whether or not a listener is set.
				store.removeRecord(uploadRecord.fileName);
				int token = IMChannel.getAppId();
				if(token == 2 || token == 3 || token == 8){
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 1, crc);//文件上传成功
				}
				Logger.debug("file_chunk_upload", "24222--1--"+crc);
			}
			return errorMessage == null ? null : errorMessage.getBytes();
			
		}else{
			//file length is zero, please check!
			errorMessage = "file length is zero, please check!";
			if(listener!=null){
				listener.onError(996, errorMessage);
			}
			return errorMessage.getBytes();
		}
	}

	/**
	 * Sends one chunk to the server as a multipart POST request.
	 * @param sequence chunk sequence number
	 * @param start first byte of the chunk in the file
	 * @param end last byte of the chunk in the file
	 * @param block chunk body, byte array
	 * @param filename the file name stored in the upload record
	 * @return true if the server answered 200, 206 or 302
	 */
	private boolean sendChunk(long sequence, long start, long end, byte[] block, String filename){
		URL url = null;
		HttpURLConnection urlConn = null;
		OutputStream ops = null;
		InputStream inputStream = null;
		int token = IMChannel.getAppId();
		// This starts true, and each failing branch below clears it.
		boolean ret = true;
		
		try {
			// A new connection is opened for every chunk and is disconnected in the finally block.
			url = new URL(uploadUrl);
			long t1 = System.currentTimeMillis();
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(30000);
			urlConn.setReadTimeout(30000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
			urlConn.setRequestProperty("Accept-Charset", "utf-8");
			
			// The total is read from the file again on each request; for example, the first chunk
			// of a 50000-byte file sends " bytes 0-20459/50000".
			urlConn.setRequestProperty("Content-Range", " bytes "+start+"-"+end+"/"+file.length());
			urlConn.connect();
			
			long t2 = System.currentTimeMillis();
			Logger.debug(LOG_TAG, "connecting spent time:"+(t2-t1));
			ops = urlConn.getOutputStream();
			
			// upload always puts filecrc into params, so on that path this block runs. The
			// filename and sequence fields are only written from inside it.
			if(params!=null && params.size()>0){
				for(Iterator<Entry<String, String>> iter=params.entrySet().iterator(); iter.hasNext();){
					Entry<String, String> element = iter.next();
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(element.getKey()).append("\"").append("\r\n");
					sb.append("\r\n");
					sb.append(element.getValue()).append("\r\n");
					ops.write(sb.toString().getBytes());
				}
				
				// A caller-supplied filename param takes precedence; the record's generated name
				// is sent only when that param is absent.
				if(!params.containsKey("filename")){
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append("filename").append("\"").append("\r\n");
					sb.append("\r\n");
					sb.append(filename).append("\r\n");
					ops.write(sb.toString().getBytes());
				}
				
				// The sequence is the zero-based chunk index, unless the caller fixed a sequence
				// param.
				if(!params.containsKey("sequence")){
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append("sequence").append("\"").append("\r\n");
					sb.append("\r\n");
					sb.append(sequence).append("\r\n");
					ops.write(sb.toString().getBytes());
				}
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append("\r\n");
			// The file part's filename attribute is the absolute local path, followed by the
			// chunk's content type.
			sb.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", "file", file.getAbsolutePath())).append("\r\n");
			sb.append("Content-Type:"+getMimeType(file)).append("\r\n");
			sb.append("\r\n");
			ops.write(sb.toString().getBytes());
			
			ops.write(block);
			ops.write("\r\n".getBytes());
			
			
			sb.setLength(0);
			// The closing boundary, --boundary--, ends the multipart body after the chunk bytes
			// and their CRLF.
			String endTag = "--"+boundary+"--\r\n";
			sb.append(endTag);
			ops.write(sb.toString().getBytes());
			ops.write("\r\n".getBytes());
			ops.flush();
			
			int code = 0;
			long t3 = System.currentTimeMillis();
			// t3 is taken before this call, so the logged time covers writing the body but not
			// waiting for the response.
			code = urlConn.getResponseCode();
			Logger.debug(LOG_TAG, "send content spent time:"+(t3-t2));
			
			// These three codes count as an accepted chunk; the body is read into errorMessage for
			// upload to return.
			if(code == 200 || code==206 || code==302){
				inputStream = urlConn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = -1;
				byte[] chunk = new byte[512];
				while((len = inputStream.read(chunk))!=-1){
					bos.write(chunk, 0, len);
				}
				errorMessage = new String(bos.toByteArray());
				if(token == 2 || token == 3 || token == 8){
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 0, code);//单块成功
				}
			}else if(code == 409){//file crc illegal
				if(token == 2 || token == 3 || token == 8){
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 400,code, "crc不合法");//单块失败
				}
				if(listener!=null){
					listener.onError(code, "上传文件验证不合法");
				}
				store.removeRecord(filename);
				ret = false;
			}else if(code == 410){//token expired
				if(token == 2 || token == 3 || token == 8){
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 400,code, "token过期");//单块失败
				}
				if(listener!=null){
					listener.onError(code, "token 过期");
				}
				ret = false;
			}else if(code == 205){
				inputStream = urlConn.getInputStream();
				store.removeRecord(filename);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = -1;
				byte[] chunk = new byte[512];
				while((len = inputStream.read(chunk))!=-1){
					bos.write(chunk, 0, len);
				}
				errorMessage = new String(bos.toByteArray());
				if(listener!=null){
					listener.onError(code, errorMessage);
				}
				ret = false;
				if(token == 2 || token == 3 || token == 8){
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 400,code, "单块存储错误");//单块失败
				}
			}else{
				if(token == 2 || token == 3 || token == 8){
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 400,code);//单块失败
				}
				// For any other code, the error stream's body becomes the error text when one
				// exists.
				inputStream = urlConn.getErrorStream();
				if(inputStream==null){
					if(listener!=null){
						listener.onError(code, "unknow error!");
					}
					ret = false;
				}else{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int len = -1;
					byte[] chunk = new byte[512];
					while((len = inputStream.read(chunk))!=-1){
						bos.write(chunk, 0, len);
					}
					errorMessage = new String(bos.toByteArray());
					if(listener!=null){
						listener.onError(code, errorMessage);
					}
					ret = false;
				}
			}
		} catch (SocketTimeoutException e) {
			errorMessage = e.toString();
			if(listener!=null){
				listener.onError(997, errorMessage);
			}
			ret = false;
			if(token == 2 || token == 3 || token == 8){
				TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 997, "连接超时");//单块失败
			}
		}catch(Exception e){
			errorMessage = e.toString();
			if(listener!=null){
				listener.onError(999, errorMessage);
			}
			ret = false;
			if(token == 2 || token == 3 || token == 8){
				TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 999, e.getMessage());//单块失败
			}
		}finally{
			if(null != inputStream){
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
			
			if(null != ops){
				try {
					ops.close();
				} catch (IOException e1) {
				}
			}
			if(null != urlConn){
				urlConn.disconnect();
			}
		}
		
		return ret;
	}
	
	/**
	 * The file is opened fresh for each call and read with a single read, so the array holds
	 * exactly the bytes that call returned. For example, at offset 40920 of a 50000-byte file it
	 * holds 9080 bytes.
	 */
	private byte[] readBlock(final long offset, final int chunkSize){
		RandomAccessFile rf = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bytes = new byte[chunkSize];
		byte[] ret = null;
		int len = -1;
		try {
			rf = new RandomAccessFile(file, "r");
			rf.seek(offset);
			len = rf.read(bytes);
			if(len!=-1){
				bos.write(bytes, 0, len);
				ret = bos.toByteArray();
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, "getBlockBytes cause error:"+e.toString());
		}finally{
			if(null!=rf){
				try {
					rf.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}
	
	/**
	 * Maps the file extension to a content type; a name without extension
	 * gets the default entry.
	 * @param f
	 * @return
	 */
	private String getMimeType(File f) {
        String mimeType;
        String name = f.getName();
        // Only the text after the last dot counts: "a.tar.gz" looks up "gz", and "a." looks up an
        // empty suffix.
        int last = name.lastIndexOf(".");
        if (last == -1) {
            mimeType = MIME_TYPES.get(null);
        } else {
            String suffix = name.substring(last + 1);
            mimeType = MIME_TYPES.get(suffix);
        }
        
        return mimeType;
    }
}
