/*
 * Background task that makes the media of one chat message available locally and refreshes the
 * list adapter when done. For an image (subtype 4) it first tries to decode the stored file into
 * GIF frames cached in TextEmojiParser. For voice (subtype 2) it marks the message downloaded if
 * the file already exists. Otherwise, if the content path is a URL, it asks the file manager to
 * download it, with this task as the callback. Download progress comes back through onProgress and
 * publishProgress to updateProgress, and onSuccess decodes a finished image. The static pending
 * set lets callers avoid starting a second task for the same message.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.FileStore;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.gif.GifDecoder;
import com.alibaba.mobileim.fundamental.gif.GifFrame;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageFileUtils;
import com.alibaba.mobileim.utility.StoragePaths;
import com.alibaba.mobileim.utility.TextEmojiParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MessageMediaTask extends AsyncTask<YWMessage, Integer, Void> implements DataCallback{
	/**
	 * Messages with a task in flight: checkAndMarkLoading adds, finishTask removes, and membership
	 * follows YWMessage equality.
	 */
	protected static Set<YWMessage> pendingMessages = new HashSet<YWMessage>(8);
	protected static int minProgressDelta = 10;
	/**
	 * Set by downloadMessageMedia from its single argument and read later by onSuccess and
	 * finishTask.
	 */
	private YWMessage message;

	private static final String TAG = MessageMediaTask.class.getSimpleName();
	private TextEmojiParser cacheManager;
	private WwAsyncBaseAdapter adapter;
	protected int lastProgress;

	public MessageMediaTask(WwAsyncBaseAdapter adapter) {
		super();
		this.adapter = adapter;
		cacheManager = TextEmojiParser.getInstance();
	}

	@Override
    public void onSuccess(Object... objects) {
		// When subtype is 4, downloadMessageMedia names the stored file after the checksum of
		// getOriContent(). This method takes the checksum of the same content, so it points at
		// the stored file.
		String localPath = message.getMessageBody().getContent();
		if (message.getSubType() == 4) {
			localPath = ((YWImageMessageBody) message.getMessageBody())
					.getOriContent();
		}
		String localFileName = FileChecksum.checksum(localPath);
		// Only images are decoded after download; other subtypes need nothing more here.
		if (message.getSubType() == 4) {

			loadCachedImage(localPath, localFileName);
		}
	}

	/**
	 * Returns false only when the stored file yields neither GIF frames nor a bitmap, which is
	 * what makes downloadMessageMedia go on to download; frames are cached under the original
	 * path, not the checksum name.
	 */
	private boolean loadCachedImage(String localPath, String localFileName) {
		boolean result = true;
		InputStream is = FileStore.openInputStream(StoragePaths.fileDir + File.separator + localFileName);
		List<GifFrame> frames = decodeFrames(is);
		if (frames != null && frames.size() > 0) {
			if (cacheManager != null) {
				cacheManager.put(localPath, frames);
			}
		} else {
			// gif解码失败了尝试normal bitmap
				Bitmap bitmap = ImageFileUtils.decodeFileSafe(StoragePaths.fileDir + File.separator + localFileName);
				if (bitmap != null) {
					frames = new Vector<GifFrame>();
					// A still image is wrapped as a one-frame list with delay 50 so readers of the
					// cache handle it like a GIF.
					frames.add(new GifFrame(bitmap, 50));
					if (cacheManager != null) {
						cacheManager.put(localPath, frames);
					}
				} else {
					result = false;
				}
		}

		return result;
	}

	@Override
    public void onError(int errCode, String errMsg) {
	}

	@Override
	protected Void doInBackground(YWMessage... params) {

		return downloadMessageMedia(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishTask(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	@Override
	public void onProgress(int progress) {
		publishProgress(progress);
	}

	protected Void downloadMessageMedia(YWMessage... messages) {
		// Exactly one message is handled per task; any other count does nothing.
		if (messages == null || messages.length != 1) {
			return null;
		}
		message = messages[0];
		String localPath = message.getMessageBody().getContent();
		if (message.getSubType() == 4) {
			localPath = ((YWImageMessageBody) message.getMessageBody())
					.getOriContent();
		}
		String localFileName = FileChecksum.checksum(localPath);

		// Without mounted external storage the local copy is not checked and control falls through
		// to the download step.
		boolean sdAvailable = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (sdAvailable) {
			if(message.getSubType() == 4){
				if (loadCachedImage(localPath, localFileName)) {
					return null;
				}
			} else {
				if(message.getSubType() == 2){
					File voiceFile = new File(StoragePaths.fileDir,localFileName);
					if(voiceFile.exists()){
						//音频文件已经存在，无需下载，标记为已下载
						((YWAudioMessageBody)message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.success);
						return null;
					}
				}
			}
		}
		// Reached when storage is unmounted, the image could not be decoded, or the voice file is
		// absent; a path that is not a valid URL is not downloaded.
		if (URLUtil.isValidUrl(localPath)) {
			WXAPI.getInstance().getFileManager()
					.downloadFile(message, StoragePaths.fileDir, localFileName, this);
		}
		return null;
	}


    private List<GifFrame> decodeFrames(InputStream is) {
        List<GifFrame> frames = null;
        if (is != null) {
            GifDecoder decoder = new GifDecoder();
            try {
                decoder.read(is);
                frames = decoder.getFrames();
            } catch(OutOfMemoryError e) {
                Logger.e(TAG, e.getMessage(), e);
                Logger.d(TAG, e);
                //崩溃一次之后，清理bitmap cache
                frames = decoder.getFrames();
                if (frames != null) {
                    // Counting down and stopping before index 0 leaves only frame 0 in the list.
                    for (int i = frames.size() - 1; i > 0; i--) {
                        GifFrame frame = frames.remove(i);
                        if (frame != null && frame.getImage() != null) {
                            frame.getImage().recycle();
                        }
                    }
                }
                BitmapCache.clear();
            }

            try {
                is.close();
            } catch (IOException e) {
                Logger.d(TAG, e);
            }

        }
        // Frames that all have delay 0, such as 0,0,0, are all set to 50; a list like 0,100 is
        // left as is; an empty list passes the check but has nothing to change.
        if (frames != null) {
            boolean allZero = true;
            for (GifFrame frame : frames) {
                if(frame.getDelay() != 0)
                {
                    allZero = false;
                    break;
                }
            }
            if(allZero)
            {
                for (GifFrame frame : frames) {
                    frame.setDelay(50);
                }
            }
        }
        return frames;
    }


	protected void finishTask(Void result) {
		super.onPostExecute(result);
		pendingMessages.remove(message);
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true if a task for this message is already pending; otherwise marks it pending and
	 * returns false, so a caller should start a task only on false.
	 */
	public static boolean checkAndMarkLoading(YWMessage message) {
		boolean exits = false;
		if (pendingMessages.contains(message)) {
			exits = true;
		} else {
			pendingMessages.add(message);
		}
		return exits;

	}

	protected void updateProgress(Integer... values) {
		if(values.length == 1){
			int progress = values[0];
			// Refreshes only when progress exceeds lastProgress by more than minProgressDelta:
			// with lastProgress 0 and delta 10, 11 refreshes and 10 does not.
			if(progress - lastProgress > minProgressDelta){
				if(adapter != null){
					Logger.d(TAG, "onProgressUpdate" + progress);
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onProgressUpdate(values);
	}
}
