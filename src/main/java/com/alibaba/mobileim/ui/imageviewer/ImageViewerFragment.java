/*
 * Displays an image picked either as a file path or as a content Uri, and on confirm returns the
 * paths and sizes of two saved copies: a screen-scaled original and a compressed "_comp" file.
 * onCreateView reads the action from the arguments, binds the views and starts PhotoLoadTask or
 * AlbumLoadTask behind a progress dialog. The background work decodes, scales, crops and writes
 * files, caches the small bitmap and fills the result fields through createImageMessage.
 * onPostExecute then shows origin or plays the GIF frames, and cancels the dialog. The confirm
 * button reads the result fields while holding the fragment's lock, and showGif and the album
 * still-image branch also write them under that lock.
 */
package com.alibaba.mobileim.ui.imageviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.alibaba.android.volley.a_2;
import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.fundamental.gif.GifDecoder;
import com.alibaba.mobileim.fundamental.gif.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.FragmentListener;
import com.alibaba.mobileim.utility.BitmapMemoryCache;
import com.alibaba.mobileim.utility.BitmapUtil;
import com.alibaba.mobileim.utility.ImageFileUtils;
import com.alibaba.mobileim.utility.ImageScaler;
import com.alibaba.mobileim.utility.ResourceUtil2;
import com.alibaba.mobileim.utility.StoragePaths;
import com.alibaba.mobileim.utility.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class ImageViewerFragment extends BaseFragment {
	/**
	 * Argument keys. ACTION selects the album mode, where EXTRA_DATA holds a Uri, or the photo
	 * mode, where EXTRA_DATA holds a path String. RequestCode is passed back unchanged in every
	 * onFragmentResult call.
	 */
	public static final String EXTRA_DATA = "data";
	public static final String ACTION = "action";
	public static final String RequestCode = "requestCode";
	public static final String ACTION_SHOW_PHOTO = "action_show_photo";
	public static final String ACTION_SHOW_ALBUM = "action_show_album";

	/**
	 * Keys of the result Intent built by the confirm button. Both rect extras are Rect(0, 0,
	 * width, height).
	 */
	public static final String EXTRA_IMAGE_COMP = "image_comp";
	public static final String EXTRA_IMAGE_COMP_REC = "image_comp_rec";
	public static final String EXTRA_IMAGE_ORI = "image_ori";
	public static final String EXTRA_IMAGE_ORI_REC = "image_ori_rect";
	public static final String EXTRA_IMAGE_TYPE = "image_type";
	public static final String EXTRA_IMAGE_SIZE = "image_size";

	private ImageMsgPacker mImageService;
	/**
	 * Bounds that the displayed bitmap is decoded to, set in onCreate from the display metrics.
	 */
	private int widthpixels = 0;
	private int heightpixels = 0;
	/**
	 * Handler on its own HandlerThread started in onCreate; onDestroy quits its looper so the
	 * thread ends with the fragment.
	 */
	private Handler asynHandler;
	/**
	 * Bitmap shown in imageView, written on the background thread and read in onPostExecute and
	 * onDestroy.
	 */
	private Bitmap origin;
	/**
	 * True when cropping produced a bitmap separate from origin. When the crop returned origin
	 * itself, that object is also in BitmapMemoryCache, so onDestroy leaves it unrecycled.
	 */
	private boolean needRecycle;
	private Context mContext;
	private ProgressDialog dialog;

	private View imageLayout, movieLayout;
	private GifView gifView;
	private ImageView imageView;
	private ZoomControls zoomControls;
	
	/**
	 * When true, every generated file name gets a "_tribe" suffix.
	 */
	private boolean mIsTribe;

	private int mRequestCode;

	private static final String TAG = ImageView.class.getSimpleName();

	/**
	 * Result fields, filled only by createImageMessage. If loading fails they keep their previous
	 * values (null or 0), and confirm sends those.
	 */
	private String oriImageUrl;
	private Rect oriImageSize;
	private String compImageUrl;
	private Rect compImageSize;
	private String imageType;
	private int fileSize;

	private String cvsId;
	/**
	 * Frames decoded from a GIF for gifView; their bitmaps are recycled in onDestroy or when
	 * decoding runs out of memory.
	 */
	private List<GifFrame> gifFrames;

	/**
	 * The arguments bundle starts empty. The caller must put ACTION and EXTRA_DATA into
	 * getArguments() before the view is created, otherwise onCreateView loads nothing.
	 */
	public static ImageViewerFragment newInstance() {
		ImageViewerFragment fragment = new ImageViewerFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		widthpixels = getResources().getDisplayMetrics().widthPixels;
		// The display height is reduced by 32 dp. For example, 1920 px at density 3 gives 1920 -
		// 96 = 1824.
		heightpixels = (int) (getResources().getDisplayMetrics().heightPixels - 32 * getResources().getDisplayMetrics().density);

		HandlerThread thread = new HandlerThread("asyn");
		thread.start();
		asynHandler = new Handler(thread.getLooper());
		mImageService = new ImageMsgPacker(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is resolved by name at runtime through ResourceUtil2, not through a generated
		// R id.
		View view = inflater.inflate(ResourceUtil2.getIdentifier(getActivity(), "layout", "aliwx_imageviewer"), container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			String action = bundle.getString(ACTION);
			mRequestCode = bundle.getInt(RequestCode);
			// initSurround must run before a load task starts, because the tasks' onPostExecute
			// uses the views it binds. Any other or missing action leaves the screen empty.
			if (ImageViewerFragment.ACTION_SHOW_ALBUM.equals(action)) {
				initSurround(ImageViewerFragment.ACTION_SHOW_ALBUM, "", view);
				Uri uri = bundle.getParcelable(ImageViewerFragment.EXTRA_DATA);
				if (uri != null) {
					showAlbum(uri);
				}
			} else if (ImageViewerFragment.ACTION_SHOW_PHOTO.equals(action)) {
				initSurround(ImageViewerFragment.ACTION_SHOW_PHOTO, "", view);
				String path = bundle.getString(ImageViewerFragment.EXTRA_DATA);
				if (!TextUtils.isEmpty(path)) {
					showPhoto(path);
				}
			}
		}
		return view;
	}

	/**
	 * Records one result. Each Rect is anchored at 0,0, so width() and height() are the pixel
	 * sizes. fileSize is the original file's byte length cast to int; if that file is missing,
	 * fileSize keeps its previous value, initially 0.
	 */
	private void createImageMessage(String cvsId, String oriImageUrl, int oriWidth, int oriHeight, String compImageUrl, int compWidth,
			int compHeight, String imageType) {
		this.oriImageUrl = oriImageUrl;
		this.oriImageSize = new Rect();
		this.oriImageSize.set(0, 0, oriWidth, oriHeight);
		this.compImageUrl = compImageUrl;
		this.compImageSize = new Rect();
		this.compImageSize.set(0, 0, compWidth, compHeight);
		this.imageType = imageType;
		File oriImageFile = new File(oriImageUrl);
		if (oriImageFile != null && oriImageFile.exists()) {
			this.fileSize = (int) oriImageFile.length();
		}
	}

	/**
	 * Runs on the AsyncTask thread. The image is decoded to the screen bounds with the EXIF
	 * rotation, name is handed to decodeScaledPath and later reported as the original's path, and
	 * the cropped copy is written as JPEG at quality 60 under a separate "_comp" name. The source
	 * file at path is deleted whether or not decoding succeeded.
	 */
	private void showPhotoSyn(String path, int rotation) {
		String name = StoragePaths.fileDir + File.separator + UUID.randomUUID().toString();
		if(mIsTribe){
			name = name + "_tribe";
		}
		this.origin = ImageScaler.decodeScaledPath(path, widthpixels, heightpixels, rotation, name);
		if (origin != null) {
			int orgWidth = origin.getWidth();
			int orgHeight = origin.getHeight();

			String oriPath = name;
			name = StoragePaths.fileDir + File.separator + UUID.randomUUID().toString() + "_comp";
			if(mIsTribe){
				name = name + "_tribe";
			}
			// computeCropRect yields four values, which are passed in order to cropBitmap.
			int[] rec = ImageScaler.computeCropRect(origin.getWidth(), origin.getHeight());
			Bitmap scaleBitmap = ImageScaler.cropBitmap(origin, rec[0], rec[1], rec[2], rec[3], false);
			if (scaleBitmap == origin) {
				needRecycle = false;
			} else {
				needRecycle = true;
			}
			// If the file cannot be opened, the error is only printed, and the bitmap is still
			// cached and recorded under that name.
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(name);
				if (fos != null) {
					scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			addCache(name, scaleBitmap);
			createImageMessage(cvsId, oriPath, orgWidth, orgHeight, name, scaleBitmap.getWidth(), scaleBitmap.getHeight(), "jpg");
		}
		File orgFile = new File(path);
		if (orgFile.exists()) {
			orgFile.delete();
		}
	}

	/**
	 * Puts the bitmap into the shared BitmapMemoryCache, keyed by the same path that is recorded
	 * as compImageUrl.
	 */
	private void addCache(String path, Bitmap scalebBitmap) {
		BitmapMemoryCache.getInstance(mContext, StoragePaths.fileDir).a(path, scalebBitmap);
	}

	/**
	 * Loads a file-path image. showPhotoSyn fills origin and the result fields on the worker
	 * thread, and the UI is updated afterwards on the main thread.
	 */
	private class PhotoLoadTask extends AsyncTask<Boolean, Void, Void> {
		private String path;

		private PhotoLoadTask(String path) {
			this.path = path;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			int rotation = BitmapUtil.getOrientation(path, mContext, null);
			showPhotoSyn(path, rotation);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have been detached while decoding ran. Touching views or
			// getResources() then would fail, so the result is dropped, and the dialog is left for
			// onDestroy to dismiss.
			if (!isAdded()) {
				return;
			}
			if (origin != null) {
				imageView.setImageBitmap(origin);
				imageView.invalidate();
				initImageView();
			}

			cancelProgress();

			super.onPostExecute(result);
		}

	}

	/**
	 * 尝试把Gif格式的文件缩小
	 */
	private void showGif(File file) {
		// Used from saveBytesToFile on the background thread for an oversized or undecodable GIF.
		// The file is decoded twice: once to the screen bounds into origin, and once to the
		// compression bounds from mImageService. Bare UUID names go to decodeScaledFile, while the
		// recorded paths are prefixed with StoragePaths.fileDir. The input file is deleted at the
		// end.
		String name = UUID.randomUUID().toString();
		if(mIsTribe){
			name = name + "_tribe";
		}
		this.origin = ImageScaler.decodeScaledFile(file, widthpixels, heightpixels, name, false);

		int orgWidth = 0;
		int orgHeight = 0;
		// Holding the fragment's lock keeps a confirm click from reading the result fields while
		// they are half written.
		synchronized (this) {

			Rect rec = mImageService.getCompressRect(mImageService.getCompressType());

			int compWidth = 0;
			int compHeight = 0;
			String compName = UUID.randomUUID().toString() + "_comp";
			if(mIsTribe){
				compName = compName + "_tribe";
			}
			Bitmap scaleBitmap = ImageScaler.decodeScaledFile(file, rec.width(), rec.height(), compName, false);
			if (scaleBitmap != null) {
				compWidth = scaleBitmap.getWidth();
				compHeight = scaleBitmap.getHeight();
			}
			if (origin != null) {
				orgWidth = origin.getWidth();
				orgHeight = origin.getHeight();
			}
			addCache(StoragePaths.fileDir + File.separator + compName, scaleBitmap);
			createImageMessage(cvsId, StoragePaths.fileDir + File.separator + name, orgWidth, orgHeight, StoragePaths.fileDir + File.separator
					+ compName, compWidth, compHeight, "jpg");
			file.delete();
		}
	}

	/**
	 * Binds the views that the load tasks update later. The action and title parameters are not
	 * read here.
	 */
	private void initSurround(String action, String title, View view) {
		imageLayout = view.findViewById(ResourceUtil2.getIdentifier(mContext, "id", "imageLayout"));
		imageView = (ImageView) view.findViewById(ResourceUtil2.getIdentifier(mContext, "id", "image"));
		movieLayout = view.findViewById(ResourceUtil2.getIdentifier(mContext, "id", "movieLayout"));
		gifView = (GifView) view.findViewById(ResourceUtil2.getIdentifier(mContext, "id", "movieView"));
		initZoomControl(view);

		Button backBtn = (Button) view.findViewById(ResourceUtil2.getIdentifier(mContext, "id", "back"));
		// Back reports RESULT_OK with no Intent, which gives the caller no image, and then asks
		// the activity to remove this fragment. Nothing happens unless the activity implements
		// FragmentListener.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (ImageViewerFragment.this) {
					FragmentActivity activity = getActivity();
					if (activity instanceof FragmentListener) {
						FragmentListener fragmentListener = (FragmentListener) activity;
						fragmentListener.onFragmentResult(mRequestCode, Activity.RESULT_OK, null);
						fragmentListener.removeImageFragment();
					}
				}
			}
		});

		Button confirmButton = (Button) view.findViewById(ResourceUtil2.getIdentifier(mContext, "id", "confirm"));
		// Confirm sends whatever result fields are set at the moment of the click, under the same
		// lock the loaders hold while writing them.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (ImageViewerFragment.this) {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_IMAGE_COMP, compImageUrl);
					intent.putExtra(EXTRA_IMAGE_COMP_REC, compImageSize);
					intent.putExtra(EXTRA_IMAGE_ORI, oriImageUrl);
					intent.putExtra(EXTRA_IMAGE_ORI_REC, oriImageSize);
					intent.putExtra(EXTRA_IMAGE_TYPE, imageType);
					intent.putExtra(EXTRA_IMAGE_SIZE, fileSize);

					FragmentActivity activity = getActivity();
					if (activity instanceof FragmentListener) {
						FragmentListener fragmentListener = (FragmentListener) activity;
						fragmentListener.onFragmentResult(mRequestCode, Activity.RESULT_OK, intent);
						fragmentListener.removeImageFragment();
					}
				}
			}
		});
	}

	/**
	 * Both zoom directions start enabled and the control starts hidden; ScaleImageHelper receives
	 * it in initImageView.
	 */
	private void initZoomControl(View view) {
		zoomControls = (ZoomControls) view.findViewById(ResourceUtil2.getIdentifier(mContext, "id", "zoom"));
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);
		zoomControls.hide();
	}

	/**
	 * Hands the bitmap size and a viewport to ScaleImageHelper. The viewport is the screen width,
	 * and the screen height reduced by density times the aliwx_imageview_button_height dimension.
	 */
	private void initImageView() {
		if (origin != null) {
			ScaleImageHelper scaleImageHelper = new ScaleImageHelper(mContext, imageView, zoomControls, origin.getWidth(), origin.getHeight(),
					getResources().getDisplayMetrics().widthPixels, (int) (getResources().getDisplayMetrics().heightPixels - getResources()
							.getDisplayMetrics().density
							* getResources().getDimension(ResourceUtil2.getIdentifier(mContext, "dimen", "aliwx_imageview_button_height"))));
			scaleImageHelper.initialize();
		}
	}

	/**
	 * Loads a content Uri. GIF bytes either become animated frames or are converted to a still
	 * image, and every other type is decoded as a rotated, scaled still.
	 */
	private class AlbumLoadTask extends AsyncTask<Uri, Void, Void> {
		@Override
		protected Void doInBackground(Uri... params) {
			Uri uri = params[0];
			String name = UUID.randomUUID().toString();
			if(mIsTribe){
				name = name + "_tribe";
			}

			byte[] gifByte = null;
			InputStream is = null;
			String imageType = "";
			try {
				is = mContext.getContentResolver().openInputStream(uri);
				// The whole stream is read until its end into the buffer with the picked image's
				// bytes, and detectImageType decides GIF versus still image from them.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				gifByte = bos.toByteArray();
				imageType = ImageScaler.detectImageType(gifByte);
			} catch (FileNotFoundException e) {
				Logger.logException(TAG, e);
				e.printStackTrace();
			} catch (IOException e) {
				Logger.logException(TAG, e);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Logger.logException(TAG, e);
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Let N be the not-Wi-Fi limit and W the Wi-Fi limit. Off Wi-Fi, a GIF longer than N
			// is converted to a still image. On Wi-Fi, only one longer than both N and W is
			// converted. Otherwise it is decoded into frames.
			if ("GIF".equals(imageType)) {
				// 非Wifi并且超过最大gif图片的大小
				if (gifByte != null) {
					if (gifByte.length > getResources().getInteger(
							ResourceUtil2.getIdentifier(mContext, "integer", "aliwx_max_gif_not_wifi_size"))
							&& (!ImContext.getInstance().getNetworkState().isWifi() || gifByte.length > getResources().getInteger(
									ResourceUtil2.getIdentifier(mContext, "integer", "aliwx_max_gif_in_wifi_size")))) {
						saveBytesToFile(gifByte);
					} else {
						// If decoding runs out of memory, the frames decoded so far are recycled
						// and cleared, and the GIF falls back to still-image conversion.
						GifDecoder gifDecoder = new GifDecoder();
						try {
							gifDecoder.read(new ByteArrayInputStream(gifByte));
						} catch (OutOfMemoryError e) {
							Logger.logError(TAG, e.getMessage(), e);
							gifFrames = gifDecoder.getFrames();
							if (gifFrames != null) {
								for (GifFrame frame : gifFrames) {
									if (frame != null && frame.getImage() != null) {
										frame.getImage().recycle();
									}
								}
								gifFrames.clear();
							}
							saveBytesToFile(gifByte);
							return null;
						}
						gifFrames = gifDecoder.getFrames();
						// The same bytes are stored twice, once as the original and once as
						// "_comp", so both recorded paths point at an animated file.
						ImageFileUtils.saveBytes(StoragePaths.fileDir, name, gifByte);
						String compName = name + "_comp";
						ImageFileUtils.saveBytes(StoragePaths.fileDir, compName, gifByte);
						// The sizes stay -1 when no first frame has a bitmap, and -1 is then
						// reported for both rects.
						int orgWidth = -1;
						int orgHeight = -1;

						if (gifFrames != null && gifFrames.size() > 0) {
							Bitmap bitmap = gifFrames.get(0).getImage();
							if (bitmap != null) {
								orgWidth = bitmap.getWidth();
								orgHeight = bitmap.getHeight();
							}
						}
						// The raw GIF bytes are handed over together with the "_comp" path as key.
						a_2.a volleyParams = new a_2.a();
						volleyParams.d = Long.MAX_VALUE;
						volleyParams.e = Long.MAX_VALUE;
						volleyParams.a = gifByte;
						com.alibaba.android.volley.a.c.b().a(StoragePaths.fileDir + File.separator + compName, volleyParams);
						createImageMessage(cvsId, StoragePaths.fileDir + File.separator + name, orgWidth, orgHeight, StoragePaths.fileDir
								+ File.separator + compName, orgWidth, orgHeight, "gif");
					}
				} else {
					ToastUtils.showToast(ResourceUtil2.getIdentifier(mContext, "string", "aliwx_no_support_photo"), mContext);
				}
			} else {
				// The stream read above is not reused: the Uri is decoded again, with its
				// orientation applied.
				int rotation = BitmapUtil.getOrientation(null, mContext, uri);
				origin = ImageScaler.decodeScaledUri(mContext, uri, widthpixels, heightpixels, name, rotation);
				if (origin != null) {
					int orgWidth = 0;
					int orgHeight = 0;
					synchronized (ImageViewerFragment.this) {
						int[] rec = ImageScaler.computeCropRect(origin.getWidth(), origin.getHeight());
						Bitmap scaleBitmap = null;
						String compName = UUID.randomUUID().toString() + "_comp";
						if(mIsTribe){
							compName = compName + "_tribe";
						}
						orgWidth = origin.getWidth();
						orgHeight = origin.getHeight();
						rec = ImageScaler.computeCropRect(origin.getWidth(), origin.getHeight());
						scaleBitmap = ImageScaler.cropBitmap(origin, rec[0], rec[1], rec[2], rec[3], false);
						if (scaleBitmap == origin) {
							needRecycle = false;
						} else {
							needRecycle = true;
						}
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(StoragePaths.fileDir + File.separator + compName);
							if (fos != null) {
								// Quality 70 here, while the file-path route uses 60.
								scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (null != fos) {
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
						}
						addCache(StoragePaths.fileDir + File.separator + compName, scaleBitmap);
						createImageMessage(cvsId, StoragePaths.fileDir + File.separator + name, orgWidth, orgHeight, StoragePaths.fileDir
								+ File.separator + compName, scaleBitmap.getWidth(), scaleBitmap.getHeight(), "jpg");
					}
				} else {
					ToastUtils.showToast(ResourceUtil2.getIdentifier(mContext, "string", "aliwx_no_support_photo"), mContext);
				}
			}
			return null;
		}

		/**
		 * Turns the bytes into one bitmap and writes it as PNG, where the quality argument 80 has
		 * no effect because PNG is lossless. showGif then rescales that file into origin and
		 * deletes it, so onPostExecute shows a still image. The bitmap is recycled only after a
		 * successful compress.
		 */
		private void saveBytesToFile(byte[] gifByte) {
			Bitmap bitmap = ImageFileUtils.decodeBytes(gifByte);
			if (bitmap != null) {
				File file = new File(StoragePaths.fileDir);
				if (!file.exists()) {
					file.mkdirs();
				}

				String path = StoragePaths.fileDir + File.separator + UUID.randomUUID().toString();
				if(mIsTribe){
					path = path + "_tribe";
				}
				File f = new File(path);
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e) {
						Logger.logException(TAG, e);
						e.printStackTrace();
					}
				}
				FileOutputStream out;
				try {
					out = new FileOutputStream(f);
				} catch (FileNotFoundException e) {
					Logger.logException(TAG, e);
					e.printStackTrace();
					out = null;
				}

				if (out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 80, out)) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					bitmap.recycle();
				}
				showGif(f);
			} else {
				ToastUtils.showToast(ResourceUtil2.getIdentifier(mContext, "string", "aliwx_no_support_photo"), mContext);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isAdded()) {
				return;
			}
			if (origin != null) {
				movieLayout.setVisibility(View.GONE);
				imageLayout.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(origin);
				imageView.invalidate();

				initImageView();
			} else {
				movieLayout.setVisibility(View.VISIBLE);
				imageLayout.setVisibility(View.GONE);
				gifView.setFrames(gifFrames);
				gifView.startPlay();
			}

			cancelProgress();

			super.onPostExecute(result);
		}
	}

	/**
	 * The dialog is shown before the task starts; each onPostExecute then cancels it.
	 */
	private void showAlbum(Uri uri) {
		if (uri != null) {
			launchLoadProgress();
			new AlbumLoadTask().execute(uri);
		}
	}

	private void showPhoto(String path) {
		launchLoadProgress();
		new PhotoLoadTask(path).execute();
	}

	/**
	 * Recycles the bitmaps still owned here, stops the handler thread and dismisses any dialog
	 * left open.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (origin != null) {
			if (needRecycle) {
				origin.recycle();
			}
			origin = null;
		}
		if (asynHandler != null) {
			asynHandler.getLooper().quit();
			asynHandler = null;
		}
		if (gifFrames != null) {
			for (GifFrame frame : gifFrames) {
				if (frame != null && frame.getImage() != null) {
					frame.getImage().recycle();
				}
			}
			gifFrames.clear();
		}

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Reports RESULT_OK with no Intent, like the back button, but removes itself through its own
	 * transaction. It returns true so the press is always consumed, even when the activity is not
	 * a FragmentListener.
	 */
	@Override
	public boolean onBackPressed() {
		FragmentActivity activity = getActivity();
		if (activity instanceof FragmentListener) {
			FragmentListener fragmentListener = (FragmentListener) activity;
			fragmentListener.onFragmentResult(mRequestCode, Activity.RESULT_OK, null);
			FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
			trans.remove(this);
			trans.commit();
		}
		return true;
	}

	/**
	 * Builds a horizontal-style dialog starting at 0. If a dialog already exists,
	 * launchLoadProgress and this method reuse it without restyling.
	 */
	public void launchProgress() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getResources().getString(ResourceUtil2.getIdentifier(mContext, "string", "aliwx_loading")));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setProgress(0);
			dialog.setCanceledOnTouchOutside(false);
		}

		if (!getActivity().isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Indeterminate spinner used while a load task runs. Not shown while the activity is
	 * finishing.
	 */
	public void launchLoadProgress() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getResources().getString(ResourceUtil2.getIdentifier(mContext, "string", "aliwx_loading")));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!getActivity().isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Setting dialog to null makes the next launch build a new one. If the activity is finishing,
	 * the dialog is kept for onDestroy to dismiss.
	 */
	public void cancelProgress() {
		if (getActivity() != null && !getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * Nothing is needed when this fragment is shown again.
	 */
	@Override
	public void onShow() {
	}
}
