/*
 * Shows a camera preview on a SurfaceView and captures one picture through the CameraManager
 * singleton, whose results come back as messages to mHandler. The camera is opened once a surface
 * exists, either from surfaceCreated or directly in onResume when the surface already exists. It
 * is closed again in onPause. Auto-focus is re-requested after each focus message, and the
 * captured bytes end the activity as its RESULT_OK data under "imgbtye".
 */
package com.tmall.mmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.tmall.mmaster.R;
import com.tmall.mmaster.manager.camera.CameraManager;
import com.tmall.mmaster.util.BitmapUtils;

import java.io.IOException;

/**
 * 拍照界面：拍摄的图片不做剪切，压缩后直接以字节数据返回给调用方
 */
public class CameraActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	private State state;
	private SurfaceView surfaceView;
	/**
	 * Records whether surfaceCreated has fired, so onResume can open the camera at once instead of
	 * waiting for the callback.
	 */
	private boolean hasSurface;
	private Handler mHandler;

	private static enum State {
		PREVIEW, SUCCESS, DONE
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		initHandler();
		CameraManager.init(this.getApplication());
		((Button) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		((Button) findViewById(R.id.paizhao)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePic();
			}
		});
		hasSurface = false;
		initProgressDialog();
	}
	
	

	/**
	 * 回调
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// With no break here, an auto-focus message also enters the picture case, which
				// does nothing unless msg.obj is a byte array.
				case R.id.auto_focus: // 对焦完成后再次请求自动对焦
					CameraManager.getInstance().requestAutoFocus(this,
							R.id.auto_focus);
				case R.id.take_picure: // 捕获图片
					if (msg.obj instanceof byte[]) { // 如果是图片
						byte[] img = (byte[]) msg.obj;
						try {
							// If compression throws, img keeps the uncompressed capture bytes and
							// is still returned.
							img = BitmapUtils.compressImage(new java.io.ByteArrayInputStream(img), 500).toByteArray();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						final Intent mIntent = new Intent(CameraActivity.this,
								VerifyTabActivity.class);
						Log.e("IMG",""+img.length);
						mIntent.putExtra("imgbtye", img);
						CameraActivity.this.setResult(Activity.RESULT_OK, mIntent);
						finish();
						overridePendingTransition(Activity.RESULT_OK, Activity.RESULT_OK);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		SurfaceHolder surfaceHolder = (SurfaceHolder) surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the preview and closing the driver here releases the camera; onResume or
		// surfaceCreated opens it again through initCamera.
		state = State.DONE;
		CameraManager.getInstance().stopPreview();
		CameraManager.getInstance().closeDriver();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The old preview is stopped before initCamera restarts it for the new surface size. Each
		// step has its own try, so a failed stop does not block the reopen.
		try {
			CameraManager.getInstance().stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SurfaceHolder surfaceHolder = (SurfaceHolder) surfaceView
					.getHolder();
			initCamera(surfaceHolder);
			CameraManager.getInstance().requestAutoFocus(mHandler,
					R.id.auto_focus); // 自动对焦
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Opens the driver on the holder, starts the preview and asks for auto-focus. An IOException
	 * or RuntimeException is logged and leaves the preview off.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
			state = State.SUCCESS;
			CameraManager.getInstance().startPreview();
			CameraManager.getInstance().requestAutoFocus(mHandler,
					R.id.auto_focus); // 自动对焦
		} catch (IOException ioe) {
			Log.e(CameraActivity.class.getSimpleName(), "", ioe);
		} catch (RuntimeException e) {
			Log.e(CameraActivity.class.getSimpleName(), "", e);
		}
	}

	private void takePic() {
		state = State.DONE;
		// The captured image arrives later as a take_picure message in mHandler.
		CameraManager.getInstance().requestPicture(mHandler, R.id.take_picure);
	}
}
