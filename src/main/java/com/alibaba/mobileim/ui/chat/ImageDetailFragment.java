/*
 * Shows one chat image message full-screen as a page of a multi-image viewer, and can save the
 * shown picture to the photo album. newInstance must run first: it keeps the shared
 * high-definition loader and creates the instance list and failure map kept as static fields of
 * MultiImageFragment. onCreateView asks the loader for the full-size content, and the loader
 * answers through onLoadImage, onLoadGif, notfiyProgress and notifyError, each posted to the main
 * thread. A failed full-size load falls back to the preview URL, and a failed preview is recorded
 * in the failure map so later pages for the same message open straight on the failure view.
 * pageChanged and setCurrentImageId decide which page's GIF plays.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.gif.GifFrame;
import com.alibaba.mobileim.fundamental.widget.MutliImageGifView;
import com.alibaba.mobileim.fundamental.widget.ProgressWheel;
import com.alibaba.mobileim.fundamental.widget.TouchImageView;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.ui.imageviewer.HighDefinitionImageLoader;
import com.alibaba.mobileim.ui.imageviewer.MultiImageFragment;
import com.alibaba.mobileim.utility.StoragePaths;
import com.alibaba.mobileim.utility.ListenerManager;
import com.alibaba.mobileim.utility.ResourceUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Swaps four views (bitmap, GIF, default placeholder plus progress wheel, failure image and text)
 * by visibility as the load proceeds, and reports taps to the host activity.
 */
public class ImageDetailFragment extends Fragment implements
		View.OnClickListener, TouchImageView.OnImageTouchListener, ILoadBigImageView {

	/**
	 * Bundle key under which newInstance stores the serialized message and onCreate reads it back.
	 */
	public static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private Message imageMsg;
	/**
	 * Message id of this page, 0 when no message was passed; used as the key into the shared
	 * failure map.
	 */
	private long mImageId = 0;
	/**
	 * Static, so one value for every instance: the id of the page now on screen, consulted before
	 * auto-playing a GIF.
	 */
	private static long CurrentImageId;
	protected ProgressWheel mDownloadProgressBar;// 加载大图进度条
	private TouchImageView mImageView;
	private MutliImageGifView mGifImageView;
	private ImageView mLoadFailedImageView; // TODO 根据需要考虑换个图
	private TextView mLoadFailedTextView; // TODO 根据需要考虑换个文字
	private ImageView mDefaultImageView; // TODO 下载失败显示为黑色背景
	/**
	 * Last decoded bitmap and, on the next field, the raw GIF bytes; saveImage writes whichever is
	 * set, and onDestroyView clears both.
	 */
	private Bitmap mBmp;
	private byte[] mData;
	/**
	 * Static and set only once: the first non-null loader given to newInstance serves every later
	 * fragment, and later loaders are ignored.
	 */
	private static HighDefinitionImageLoader mHDImageLoader;
	public interface OnImageFragmentListener {
		public void onSingleTouch();
		
		public void onDialogClick();
	}
	/**
	 * Built in onCreate on the main looper so loader callbacks from other threads can touch views.
	 */
	private Handler handler;
	private OnImageFragmentListener mCallback;
	/**
	 * 创建对象，外部调用
	 * @param imageMsg
	 * @param mHDImageLoader 这里只用于创建对象的时候，后面的操作不允许再替换
	 * @return
	 */
	public static ImageDetailFragment newInstance(YWMessage imageMsg,HighDefinitionImageLoader mHDImageLoader) {
		// Keeps an existing loader; a second viewer session passing a different loader still uses
		// the first one.
		if(ImageDetailFragment.mHDImageLoader == null){
			ImageDetailFragment.mHDImageLoader = mHDImageLoader;
		}
		// Both shared collections are created lazily here so onAttach and isImageSuccess find them
		// non-null.
		if (MultiImageFragment.mImageFragmentInstanceList == null) {
			MultiImageFragment.mImageFragmentInstanceList = new ArrayList<ImageDetailFragment>();
		}
		if (MultiImageFragment.mFailImageMap == null) {
			MultiImageFragment.mFailImageMap = new HashMap<Long, Boolean>();
		}
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putSerializable(IMAGE_DATA_EXTRA, imageMsg);
		f.setArguments(args);
		return f;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        //检测屏幕的方向：纵向或横向  
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        { 
            
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
        { 
        	
        }
    }

	/**
	 * 获取所有存在的ImageFragment
	 * @return 返回所有存的ImageFragment
	 */
	public static List<ImageDetailFragment> getInstanceList() {
		// Returns the shared list itself, which may be null before any newInstance call.
		return MultiImageFragment.mImageFragmentInstanceList;
	}
	/**
	 * 从队列里面清空
	 */
	public static void clearInstanceList() {
		if (MultiImageFragment.mImageFragmentInstanceList != null) {
			MultiImageFragment.mImageFragmentInstanceList.clear();
		}
	}
	/**
	 * 判断下载的图片下载成功了没有
	 */
	public static boolean isImageSuccess(long imageId) {
		// An id is a success unless it is mapped to true: no entry gives true, false gives true,
		// true gives false. Relies on the map having been created by newInstance or setImage.
		return !MultiImageFragment.mFailImageMap.containsKey(imageId) || !MultiImageFragment.mFailImageMap.get(imageId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers this page so the viewer can reach every live fragment; onDetach removes it
		// again.
		if (MultiImageFragment.mImageFragmentInstanceList != null) {
			MultiImageFragment.mImageFragmentInstanceList.add(this);
		}
		try {
			// The host activity must implement OnImageFragmentListener, otherwise attaching throws
			// ClassCastException.
			mCallback = (OnImageFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}


	@Override
	public void onDetach() {
		if (MultiImageFragment.mImageFragmentInstanceList != null) {
			MultiImageFragment.mImageFragmentInstanceList.remove(this);
		}
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments imageMsg stays null and mImageId stays 0, which onCreateView shows as
		// the default placeholder only.
		imageMsg = (Message) (getArguments() != null ? getArguments().getSerializable(IMAGE_DATA_EXTRA)
				: null);
		if (imageMsg != null) {
			mImageId = imageMsg.getMsgId();
		}
		// Needs an attached activity, which holds because onCreate runs after onAttach.
		handler = new Handler(getActivity().getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are resolved by name at run time rather than through R constants.
		final View v = inflater.inflate(ResourceUtil2.getIdentifier(getActivity(),"layout","aliwx_image_detail_fragment"), container, false);
		View imageLayout = v.findViewById(ResourceUtil2.getIdentifier(getActivity(),"id","image_detail_layout"));
		imageLayout.setOnClickListener(this);
		mImageView = (TouchImageView) v
				.findViewById(ResourceUtil2.getIdentifier(getActivity(),"id","image_detail_view"));
		mImageView.setOnImageTouchListener(this);
		mGifImageView = (MutliImageGifView) v.findViewById(ResourceUtil2.getIdentifier(getActivity(),"id","gif_image_detail_view"));
		mGifImageView.setOnClickListener(this);
		mDefaultImageView = (ImageView) v
				.findViewById(ResourceUtil2.getIdentifier(getActivity(),"id","image_detail_default_view"));
		mDownloadProgressBar = (ProgressWheel) v.findViewById(ResourceUtil2.getIdentifier(getActivity(),"id","image_detail_progress"));

		final float scale = this.getResources().getDisplayMetrics().density;
		mDownloadProgressBar.setBarColor(getResources().getColor(android.R.color.white));
		// Sizes are multiplied by screen density; for example at density 2.0 the bar length 20
		// becomes 40 pixels and the widths 2 become 4.
		mDownloadProgressBar.setBarLength((int) (20*scale));
		mDownloadProgressBar.setBarWidth((int) (2*scale));
		mDownloadProgressBar.setCircleColor(getResources().getColor(ResourceUtil2.getIdentifier(getActivity(),"color","aliwx_circle_color")));
		mDownloadProgressBar.setRimColor(getResources().getColor(ResourceUtil2.getIdentifier(getActivity(),"color","aliwx_rim_color")));
		mDownloadProgressBar.setRimWidth((int) (2*scale));
		mDownloadProgressBar.setSpinSpeed((int) (3*scale));
		mDownloadProgressBar.setText("Click\none of the\nbuttons");
		mDownloadProgressBar.setTextColor(0x222222);

		// With no message there is nothing to load, so only the default view stays visible.
		if (imageMsg == null) {
			mImageView.setVisibility(View.GONE);
			mGifImageView.setVisibility(View.GONE);
			mDefaultImageView.setVisibility(View.VISIBLE);
			mDownloadProgressBar.setVisibility(View.GONE);
		} else {
			// Any other subtype leaves both views as the layout declares them until a load
			// callback sets them.
			if(imageMsg.getSubType() == 4){//如果是动图显示gif
				mImageView.setVisibility(View.GONE);
				mGifImageView.setVisibility(View.VISIBLE);
			}else if(imageMsg.getSubType() == 1){//普通图片显示普通图
				mImageView.setVisibility(View.VISIBLE);
				mGifImageView.setVisibility(View.GONE);
			}
			// Failure views are looked up only when a message exists and stay hidden until
			// showDownloadFailView runs.
			mLoadFailedImageView = (ImageView) v
					.findViewById(ResourceUtil2.getIdentifier(getActivity(),"id","image_detail_download_fail_view"));
			mLoadFailedTextView = (TextView) v
					.findViewById(ResourceUtil2.getIdentifier(getActivity(),"id","image_detail_download_fail_textview"));
			mLoadFailedImageView.setVisibility(View.GONE);
			mLoadFailedTextView.setVisibility(View.GONE);
			// Content and preview URL both empty means no source to request, so the placeholder is
			// shown without calling the loader.
			if (TextUtils.isEmpty(imageMsg.getContent())&& TextUtils.isEmpty(imageMsg.getImagePreUrl())) {
				mImageView.setVisibility(View.GONE);
				mGifImageView.setVisibility(View.GONE);
				mDefaultImageView.setVisibility(View.VISIBLE);
				mDownloadProgressBar.setVisibility(View.GONE);
			} else {
				// First request is for the full-size content (preview false); the preview URL is
				// tried only after it fails.
				setImage(imageMsg, false);
			}
		}
		return v;
	}

	public long getImageId() {
		return mImageId;
	}

	@Override
	public void onDestroyView() {
		// 防止Fragment销毁后,message消息对话框不消失
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;
		if(mGifImageView!=null){
			mGifImageView.recycle();
		}
		if(mImageView!=null){
			// Recycling the bitmap frees its memory at once, and clearing the view's bitmap stops
			// it from drawing a recycled bitmap.
			if(mImageView.getDrawable()!=null&& BitmapDrawable.class.isInstance(mImageView.getDrawable())){
				BitmapDrawable d=(BitmapDrawable)mImageView.getDrawable();
				Bitmap bitmap=d.getBitmap();
				if(bitmap!=null){
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
					mImageView.setImageBitmap(null); 
				}
			}
		}
		// Dropping these references also makes a later saveImage report that there is no image.
		mBmp = null;
		mData = null;
		super.onDestroyView();
	}

	private void setImage(Message message, boolean preview) {
		// Starts false, so the failed-before branch leaves it false and the block at the end hides
		// the default and progress views after showDownloadFailView.
		boolean success = false;// 如果返回false说明加载失败,隐藏图片视图
		if (mHDImageLoader != null) {
			if (MultiImageFragment.mFailImageMap == null) {
				MultiImageFragment.mFailImageMap = new HashMap<Long, Boolean>();
			}
			// A recorded true means the preview already failed once, so the failure view is shown
			// without a new request.
			if(MultiImageFragment.mFailImageMap.containsKey(mImageId)){
				boolean isFailed = MultiImageFragment.mFailImageMap.get(mImageId);
				if(isFailed){
					showDownloadFailView();
				}else{
					//重新设置为加载成功
					MultiImageFragment.mFailImageMap.put(mImageId, false);
					// An entry of false means an earlier attempt already fell back to the preview,
					// so the preview URL is requested again instead of the full-size content.
					success = mHDImageLoader.load(this, message.getMsgId(), message.getImagePreUrl());
				}
			}else{
				// 在预览图模式下不从大图加载
				if (preview) {
					// Writing false before the preview request records that this id is in fallback
					// mode. Example: full-size load fails, callback calls setImage(msg, true), the
					// map gains id to false, the preview is requested; if that fails too, the
					// callback sees the preview URL and marks the id true.
					MultiImageFragment.mFailImageMap.put(mImageId, false);
					success = mHDImageLoader.load(this, message.getMsgId(), message.getImagePreUrl());
				} else//加载大图
					success = mHDImageLoader.load(this,message.getMsgId(), message.getContent());

			}
		} else {
			// No loader means no request is made and the current views are left as they are.
			success = true;
		}
		if (!success) {
			mImageView.setVisibility(View.GONE);
			mGifImageView.setVisibility(View.GONE);
			mDefaultImageView.setVisibility(View.GONE);
			mDownloadProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 反注册加载大图的回调
		ListenerManager.getInstance().unregister(this);
	}

	@Override
	public void onClick(View v) {
		if (mCallback != null) {
			mCallback.onSingleTouch();
		}
	}

	@Override
	public void onLoadImage(final Bitmap bitmap, final String id) {
		// Loader may call from a worker thread; posting keeps all view changes on the main thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (bitmap == null) {// 图片不存在
					// A null result for the preview URL ends the chain at the failure view; a null
					// result for any other id retries with the preview.
					if (!TextUtils.isEmpty(id) && id.equals(imageMsg.getImagePreUrl())) {
						showDownloadFailView();
					} else {
						// 当前消息为图片消息
						setImage(imageMsg, true);
					}
				} else {
					// Kept so saveImage can write this bitmap as a JPEG.
					mBmp = bitmap;
					mLoadFailedImageView.setVisibility(View.GONE);
					mLoadFailedTextView.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mGifImageView.setVisibility(View.GONE);
					mDefaultImageView.setVisibility(View.GONE);
					mDownloadProgressBar.setVisibility(View.GONE);
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	public void onLoadGif(final List<GifFrame> gifs, final byte[] data, final String id) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// An empty frame list or missing bytes is handled the same way as a missing
				// bitmap.
				if (gifs == null || gifs.isEmpty() || data == null) {// 图片不存在
					if (!TextUtils.isEmpty(id) && id.equals(imageMsg.getImagePreUrl())) {
						showDownloadFailView();
					} else {
						// 当前消息为图片消息
						setImage(imageMsg, true);
					}
				} else {
					// Kept so saveImage can write these bytes as a GIF when no bitmap was loaded.
					mData = data;
					mLoadFailedImageView.setVisibility(View.GONE);
					mLoadFailedTextView.setVisibility(View.GONE);
					mImageView.setVisibility(View.GONE);
					mGifImageView.setVisibility(View.VISIBLE);
					mDefaultImageView.setVisibility(View.GONE);
					mDownloadProgressBar.setVisibility(View.GONE);

					mGifImageView.setFrames(gifs);
					// Frames are set for every page, but only the page marked current by
					// setCurrentImageId starts playing; others start later through pageChanged.
					if (CurrentImageId == mImageId) {
						mGifImageView.startPlay();
					}
				}
			}
		});
	}

	@Override
	public void notfiyProgress(final int progress, final String id) {
		// 更新进度 转换为360度
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.log("image", "j.doe progress == " + progress + " url == " + id);
				// Progress is taken as 0 to 100 and turned into wheel degrees, for example 50
				// becomes 180 and 100 becomes 360.
				int degree = (int) (progress * 3.6);
				mLoadFailedImageView.setVisibility(View.GONE);
				mLoadFailedTextView.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
				mGifImageView.setVisibility(View.GONE);
				mDefaultImageView.setVisibility(View.VISIBLE);
				mDownloadProgressBar.setVisibility(View.VISIBLE);
				mDownloadProgressBar.setProgress(degree);
			}
		});
	}

	@Override
	public void notifyError(final String id) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Same fallback rule as the load callbacks: an error on the preview URL shows
				// failure, any other id retries with the preview.
				if (!TextUtils.isEmpty(id) && id.equals(imageMsg.getImagePreUrl())) {
					showDownloadFailView();
				} else {
					// 当前消息为图片消息
					setImage(imageMsg, true);
				}
			}
		});
	}

	private void showDownloadFailView() {
		// Recording true makes later setImage calls and isImageSuccess treat this message as
		// failed.
		MultiImageFragment.mFailImageMap.put(mImageId, true);
		mImageView.setVisibility(View.GONE);
		mGifImageView.setVisibility(View.GONE);
		mDefaultImageView.setVisibility(View.GONE);
		mDownloadProgressBar.setVisibility(View.GONE);
		mLoadFailedImageView.setVisibility(View.VISIBLE);
		mLoadFailedTextView.setVisibility(View.VISIBLE);
	}

    private Bitmap getBmp() {
        return mBmp;
    }
    
    
    private byte[] getData() {
        return mData;
    }
    
	private String getFileName() {
		// Names the saved file after the preview URL; a URL under the local file directory goes
		// through nameFromPrefixedUrl, any other, null included, through nameFromUrl.
		String url = imageMsg.getImagePreUrl();
		if (url != null && url.startsWith(StoragePaths.fileDir))
			return FileChecksum.nameFromPrefixedUrl(url);
		else
			return FileChecksum.nameFromUrl(url);
	}

    public void saveImage(){

		String fileName = getFileName(); 
		
		// No usable name ends the save with the no-image toast before any file work.
		if(TextUtils.isEmpty(fileName)){
			Toast.makeText(getActivity(),ResourceUtil2.getIdentifier(getActivity(),"string","aliwx_null_image"), Toast.LENGTH_SHORT).show();
			return;
		}
        File imageFile = new File(StoragePaths.fileDir,fileName);
        Bitmap bmp = getBmp();
        byte[] data = getData();
        if(!imageFile.exists()){
            if(!imageFile.mkdirs()){
                Toast.makeText(getActivity(), ResourceUtil2.getIdentifier(getActivity(), "string", "aliwx_insert_sdcard"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Nothing decoded yet, or already cleared by onDestroyView, means there is nothing to
        // write.
        if(bmp == null && data == null){
            Toast.makeText(getActivity(),ResourceUtil2.getIdentifier(getActivity(), "string", "aliwx_null_image"), Toast.LENGTH_SHORT).show();
            return;
        }
        //===========保存======================
        long dateTaken = System.currentTimeMillis();
        String filename = fileName;
        Uri uri = null;
        // A bitmap takes priority: when both are set the image is saved as JPEG and the GIF bytes
        // are ignored.
        if(bmp != null){
            filename = filename + ".jpg";
            if(addImageAsApplication(StoragePaths.albumDir, filename, bmp)){
                try {
                    uri = saveToDb(dateTaken, StoragePaths.albumDir, filename);
                } catch (UnsupportedOperationException e) {
                    uri = null;
                }
            }
        }else if(data != null){
            filename = filename + ".gif";
            if(addImageAsApplication(StoragePaths.albumDir, filename, data)){
                try {
                    uri = saveToDb(dateTaken, StoragePaths.albumDir, filename);
                } catch (UnsupportedOperationException e) {
                    uri = null;
                }
            }
        }

        // Success needs both the file write and the MediaStore insert; the success toast appends
        // the album directory to the message.
        if (uri!= null) {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(
                    		ResourceUtil2.getIdentifier(getActivity(), "string", "aliwx_image_saved"))
                            + StoragePaths.albumDir, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(
                    		ResourceUtil2.getIdentifier(getActivity(), "string", "aliwx_image_save_fail")), Toast.LENGTH_SHORT)
                    .show();
        }

    }
    
	private boolean addImageAsApplication(String dir, String fileName, byte[] source) {
		boolean isSuccess = false;
		FileOutputStream f = null;
		try {
			File dirPath = new File(dir);
			// Target is dir plus a slash plus fileName, and missing parent directories are created
			// first.
			String filePath = dir + "/" + fileName;
			File file = new File(filePath);
			if(!dirPath.exists()){
				dirPath.mkdirs();
			}
			// Bytes are written only when the file did not exist yet; an existing file is left as
			// is and the method still returns true.
			if (file.createNewFile()){
				f = new FileOutputStream(file);
				f.write(source);
				f.flush();
			}
			// Reached only if no exception or out-of-memory error occurred, so any failure returns
			// false.
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		} finally {
			try {
				if (f != null)
					f.close();
			} catch (Throwable t) {
			}
		}
		return isSuccess;
	}
	
    private boolean addImageAsApplication(String dir, String fileName, Bitmap source) {
        boolean isSuccess = false;
        OutputStream outputStream = null;
        try {
            File dirPath = new File(dir);
            String filePath = dir + "/" + fileName;
            File file = new File(filePath);
            if(!dirPath.exists()){
                dirPath.mkdirs();
            }
            // Same rule as the byte version: a new file gets the bitmap as JPEG at quality 75, an
            // existing file counts as success without rewriting.
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                // A null bitmap with a new file returns false and leaves the created file empty.
                if (source != null) {
                    source.compress(Bitmap.CompressFormat.JPEG, 75,
                            outputStream);
                    isSuccess = true;
                }
            } else {
                isSuccess = true;
            }
        } catch (FileNotFoundException e) {
        	isSuccess = false;
            e.printStackTrace();
        } catch (IOException e) {
        	isSuccess = false;
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Throwable t) {
            }
        }
        return isSuccess;
    }

	/**
	 * Registers an already written file in the external images table and returns the new row's
	 * URI, or null when the insert rejects the values.
	 */
	private Uri saveToDb(long dateTaken, String dir, String filename){
		String filepath = dir + "/" + filename;
		ContentValues v = new ContentValues(7);
		v.put(Images.ImageColumns.TITLE, filename);
		v.put(Images.ImageColumns.DISPLAY_NAME, filename);
		v.put(Images.ImageColumns.DATE_TAKEN, dateTaken);
		v.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
		v.put(Images.ImageColumns.DATA, filepath);
		Uri uri = null;
		try {
			// Any other exception from the resolver reaches the caller, which also maps
			// UnsupportedOperationException to null.
			uri = getActivity().getContentResolver().insert(
					Images.Media.EXTERNAL_CONTENT_URI, v);
		} catch (IllegalArgumentException ex) {
			uri = null;
		}
		return uri;
	}
	
	@Override
	public void onSingleTouch() {
		if (mCallback != null) {
			mCallback.onSingleTouch();
		}
	}

	/**
	 * Long press reports the same single-touch callback as a tap.
	 */
	@Override
	public void onLongTouch() {
		if (mCallback != null) {
			mCallback.onSingleTouch();
		}
	}
	
	@Override
	public void onScaleBegin() {}

	@Override
	public void onDoubleTap() {}
	
	
	private AlertDialog mAlertDialog;
	
	/**
	 * Called when the pager settles on the page whose message id is ImageId.
	 */
	public void pageChanged(long ImageId){
		if(mImageView!=null){
			if(mImageView.getDrawable()!=null&& BitmapDrawable.class.isInstance(mImageView.getDrawable())){
				BitmapDrawable d=(BitmapDrawable)mImageView.getDrawable();
				Bitmap bitmap=d.getBitmap();
				if(bitmap!=null&&!bitmap.isRecycled()){
					// A zoomed bitmap view gets ScaleImage called on it as pages change, provided
					// its bitmap is still alive.
					if(mImageView.isZOOMMode()){
						mImageView.ScaleImage();
					}
				}
			}
		}
		// Stops this GIF when another page is shown and plays it when this page is the shown one.
		if(mImageId != ImageId&&mGifImageView!=null){
			mGifImageView.stopPlay();
		}
		else{
			if(mGifImageView!=null){
			mGifImageView.startPlay();
			}
		}
	}
	
	/**
	 * Set before or alongside pageChanged so GIFs that finish loading later know whether to start
	 * playing.
	 */
	public static void setCurrentImageId(long id){
		ImageDetailFragment.CurrentImageId = id;
	}
}
