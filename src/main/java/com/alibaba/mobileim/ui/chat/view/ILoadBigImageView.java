/*
 * Callback for a view that loads a full-size image: it receives a bitmap, GIF frames with raw
 * data, progress or an error, each with the file path.
 */
package com.alibaba.mobileim.ui.chat.view;

import android.graphics.Bitmap;

import com.alibaba.mobileim.fundamental.gif.GifFrame;

import java.util.List;

public interface ILoadBigImageView {
	public void onLoadImage(Bitmap bitmap, String localFile);
	public void notifyError(String localPath);
	public void notfiyProgress(int progress, String localPath);
	public void onLoadGif(List<GifFrame> frames, byte[] gifData, String filePath);
}
