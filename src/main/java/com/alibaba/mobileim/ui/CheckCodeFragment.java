/*
 * Shows a click captcha: an image plus one or two words that the user must tap, for the session id
 * passed in the arguments. getCheckCode fetches the image URL, image id and words into shared
 * fields. The display methods then draw them, and each tap sends the touch point and view size to
 * authCheckCode. Network callbacks are posted to the main looper through mHandler before they
 * touch views. The outcome goes to the host through FragmentListener.onFragmentResult with the
 * stored request code, and the fragment then removes itself.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.FragmentListener;
import com.alibaba.mobileim.ui.common.ViewBitmapLoadTask;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ResourceUtil2;

public class CheckCodeFragment extends BaseFragment {

	private static final String CHECK_CODE_STYLE = "wangxin_click";
	private static final String CHECK_CODE_IDENTITY = "wangxin_click";
	/**
	 * Argument keys. onCreateView reads getArguments() directly, so the fragment must be created
	 * with an arguments Bundle containing the session id.
	 */
	public static final String EXTRA_SESSION_ID = "sessionId";
	public static final String REQUEST_CODE = "requestCode";
	private TextView checkCode1;
	private TextView checkCode2;
	private TextView checkCodeAnd;
	private TextView checkCodeClick;
	private TextView checkCodeComplete;
	private TextView checkCodeFail;
	private ImageView failImage;
	private ImageView image;
	private String sessionid;
	private String imgid;
	private Button cancel;
	private Button change;
	/**
	 * Bound to the main looper so the network callbacks can update views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * tag1, tag2 and imgurl are written by getCheckCode; a null tag2 means the captcha has only
	 * one word.
	 */
	private String tag1 = null;
	private String tag2 = null;
	private String imgurl = null;
	/**
	 * Passed back unchanged in every onFragmentResult call so the host can tell which request
	 * finished.
	 */
	private int mRequestCode;

	public static CheckCodeFragment newInstance() {
		return new CheckCodeFragment();
	}

	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a conversation manager the fragment closes at once, mActivity stays null and no
		// view is made.
		if(WXAPI.getInstance().getConversationManager()==null){
			//防止未初始化SDK就进入此Fragment
			finish();
		}else{
			mActivity = this.getActivity();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view when onCreate found the SDK not initialised.
		if (mActivity == null) {
			return null;
		}
		View layout = inflater.inflate(ResourceUtil2.getIdentifier(getActivity(), "layout",
				"aliwx_check_code"), container, false);
		failImage = (ImageView) layout.findViewById(ResourceUtil2.getIdentifier(mActivity,
				"id", "check_code_tip"));
		checkCode1 = (TextView) layout.findViewById(ResourceUtil2.getIdentifier(mActivity,
				"id", "check_code_tag1"));
		checkCode2 = (TextView) layout.findViewById(ResourceUtil2.getIdentifier(mActivity,
				"id", "check_code_tag2"));
		checkCodeClick = (TextView) layout.findViewById(ResourceUtil2
				.getIdentifier(mActivity, "id", "check_code_click"));
		checkCodeAnd = (TextView) layout.findViewById(ResourceUtil2.getIdentifier(
				mActivity, "id", "check_code_and"));
		checkCodeComplete = (TextView) layout.findViewById(ResourceUtil2.getIdentifier(
				mActivity, "id", "check_code_complete"));
		checkCodeFail = (TextView) layout.findViewById(ResourceUtil2.getIdentifier(
				mActivity, "id", "check_code_fail"));
		cancel = (Button) layout.findViewById(ResourceUtil2.getIdentifier(mActivity, "id",
				"cancel_button"));
		change = (Button) layout.findViewById(ResourceUtil2.getIdentifier(mActivity, "id",
				"change_button"));
		image = (ImageView) layout.findViewById(ResourceUtil2.getIdentifier(mActivity,
				"id", "check_image"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the host is not a FragmentListener, the cancel tap neither reports nor
				// closes.
				if(getActivity() instanceof FragmentListener){
					((FragmentListener) getActivity()).onFragmentResult(mRequestCode, Activity.RESULT_CANCELED, null);
					finish();
				}
			}
		});
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCheckImage("change");
			}
		});
		image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN sends a check, so each press makes one request. The touch point
				// and the view's own size are sent together.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					WXAPI.getInstance().authCheckCode(sessionid,
							imgid, v.getWidth(), v.getHeight(),
							event.getX(), event.getY(), new DataCallback() {
								@Override
								public void onSuccess(Object... result) {
									// An empty result is handled as a pass: both words are greyed,
									// a toast is shown, and RESULT_OK is reported and set before
									// the fragment closes.
									if (result.length == 0) {
										mHandler.post(new Runnable() {

											@Override
											public void run() {
												if (!isAdded()) {
													return;
												}
												checkCode1.setTextColor(getResources().getColor(
														ResourceUtil2.getIdentifier(mActivity,
																"color",
																"aliwx_second_grade_color")));
												if (checkCode2 != null) {
													checkCode2.setTextColor(getResources().getColor(
																	ResourceUtil2
																			.getIdentifier(mActivity,
																					"color",
																					"aliwx_second_grade_color")));
												}
												NotificationUtils.showToast(mActivity.getResources()
														.getString(
																ResourceUtil2.getIdentifier(
																		mActivity,
																		"string",
																		"aliwx_checkcode_success")),
														mActivity);
												if (getActivity() instanceof FragmentListener) {
													((FragmentListener) getActivity()).onFragmentResult(mRequestCode, Activity.RESULT_OK, null);
												}
												getActivity().setResult(
														Activity.RESULT_OK);
												finish();
											}
										});

									} else {
										// result[0] is used as a word index: 0 greys checkCode1, 1
										// greys checkCode2, and any other value changes nothing.
										final int index = (Integer) result[0];
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if (!isAdded()) {
													return;
												}
												if (index == 0) {
													checkCode1.setTextColor(getResources().getColor(ResourceUtil2
																			.getIdentifier(mActivity,
																					"color",
																					"aliwx_second_grade_color")));
												} else if (index == 1) {
													checkCode2
															.setTextColor(getResources().getColor(
																	ResourceUtil2.getIdentifier(
																					mActivity,
																						"color",
																						"aliwx_second_grade_color")));
												}
											}
										});
									}
								}

								@Override
								public void onProgress(int code) {
								}

								@Override
								public void onError(final int errorCode,
										final String result) {
									// With no network only a toast is shown, and the current
									// captcha stays in place.
									if (ImContext.getInstance().getNetworkState().isCommuNull()) {
										NotificationUtils.showToast(mActivity
												.getResources().getString(
														ResourceUtil2.getIdentifier(mActivity,
																	"string",
																	"aliwx_net_null")),
												mActivity);
									} else {
										// For code 5, result carries a new session id; an empty
										// one keeps the old id. Loading with "error" then shows
										// the fail marker above the new image.
										if (errorCode == 5) {
											//返回了新的sessionId，重新获取验证码
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													if (!TextUtils.isEmpty(result)) {
														setSessionId(result);
													}
													changeCheckImage("error");
												}
											});
										} else {
											// Any other error code replaces the image with the
											// failure state.
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													getCheckCodeError();
												}
											});
										}

									}
								}

							});

				}

				// 始终消费触摸事件
				return true;
			}
		});
		failImage.setVisibility(View.GONE);
		checkCodeFail.setVisibility(View.GONE);
		checkCodeAnd.setVisibility(View.GONE);
		checkCodeClick.setVisibility(View.VISIBLE);
		checkCodeComplete.setVisibility(View.VISIBLE);
		// Read before getCheckCode, which sends sessionid.
		sessionid = getArguments().getString(EXTRA_SESSION_ID);
		mRequestCode = getArguments().getInt(REQUEST_CODE);
		getCheckCode(new DataCallback() {
			@Override
			public void onSuccess(Object... arg0) {
				// Needs at least the image URL and the first word; the second word is optional.
				if (imgurl != null && tag1 != null) {
					displayCheckCode(tag1, tag2, imgurl);
				} else {
					// Routed to onError so that a missing captcha shows the same failure state as
					// a request error.
					onError(0, "");//没有拿到验证码，按失败处理
				}
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				getCheckCodeError();
			}
		});
		return layout;
	}

	private void getCheckCode(final DataCallback callback) {
		WXAPI.getInstance().getAuthCaptcha(sessionid,
				new DataCallback() {
					@Override
					public void onSuccess(Object... result) {
						// The result order is image URL, image id, first word, second word. The
						// fields are set before posting, so imgid is ready for the next tap.
						imgurl = (String) result[0];
						imgid = (String) result[1];
						tag1 = (String) result[2];
						tag2 = (String) result[3];
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Success reaches the caller only while the fragment is still
								// attached; errors are forwarded without this check.
								if (!isAdded()) {
									return;
								}
								callback.onSuccess();
							}
						});

					}

					@Override
					public void onProgress(int code) {

					}

					@Override
					public void onError(final int arg0, final String arg1) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(arg0, arg1);
							}
						});
					}
				});
	}

	private void displayCheckCode(String mTag1, String mTag2, String pic) {
		checkCode1.setText("\ufffd\ufffd" + mTag1 + "\ufffd\ufffd");
		checkCode1.setVisibility(View.VISIBLE);
		// The second word and the joining label are shown only when a second word exists.
		if (mTag2 != null) {
			checkCode2.setText("\ufffd\ufffd" + mTag2 + "\ufffd\ufffd");
			checkCode2.setVisibility(View.VISIBLE);
			checkCodeAnd.setVisibility(View.VISIBLE);
		}
		setImageView(image, pic);
	}

	private void getCheckCodeError() {
		// Replaces the captcha with the fail drawable and hides every label except checkCode1,
		// which shows either the no-network text or the failure text.
		Bitmap failImg = BitmapFactory.decodeResource(mActivity.getResources(),
				ResourceUtil2.getIdentifier(mActivity, "drawable",
						"aliwx_emptystate_fail_image"));
		image.setImageBitmap(failImg);
		checkCodeClick.setVisibility(View.GONE);
		checkCodeAnd.setVisibility(View.GONE);
		checkCodeComplete.setVisibility(View.GONE);
		checkCode2.setVisibility(View.GONE);
		checkCodeFail.setVisibility(View.GONE);
		failImage.setVisibility(View.GONE);
		if (ImContext.getInstance().getNetworkState().isCommuNull()) {
			checkCode1.setText(mActivity.getResources().getString(
					ResourceUtil2.getIdentifier(mActivity, "string", "aliwx_net_null")));
		} else {
			checkCode1.setText(mActivity.getResources().getString(
					ResourceUtil2.getIdentifier(mActivity, "string", "aliwx_checkcode_fail")));
		}
		checkCode1.setVisibility(View.VISIBLE);
	}

	private void changeCheckImage(final String type) {
		getCheckCode(new DataCallback() {
			@Override
			public void onSuccess(Object... result) {
				// "error" (any case) shows the fail marker and hides the completion label. Any
				// other type clears the marker and shows the normal prompts.
				if(type.equalsIgnoreCase("error")){
					failImage.setVisibility(View.VISIBLE);
					checkCodeFail.setVisibility(View.VISIBLE);
					checkCodeComplete.setVisibility(View.GONE);
				}else{
					failImage.setVisibility(View.GONE);
					checkCodeFail.setVisibility(View.GONE);
					checkCodeClick.setVisibility(View.VISIBLE);
					checkCodeComplete.setVisibility(View.VISIBLE);
				}
				checkCode1.setText("“" + tag1 + "”");
				// The words are reset to black because earlier taps may have greyed them.
				checkCode1.setTextColor(getResources().getColor(android.R.color.black));
				if (tag2 != null) {
					checkCode2.setText("“" + tag2 + "”");
					checkCode2.setTextColor(getResources().getColor(
							android.R.color.black));
					checkCode2.setVisibility(View.VISIBLE);
					checkCodeAnd.setVisibility(View.VISIBLE);
				}else{
					checkCode2.setVisibility(View.GONE);
					checkCodeAnd.setVisibility(View.GONE);
				}
				setImageView(image, imgurl);
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				getCheckCodeError();
			}
		});
	}

	private void setImageView(ImageView imageView, String url) {
		// A cached bitmap for the URL is shown at once; otherwise a ViewBitmapLoadTask loads it
		// into the view in the background.
		BitmapCache customCache = BitmapCache.getInstance(2);
		Bitmap bitmap = customCache.getBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new ViewBitmapLoadTask(customCache, imageView, null)
					.execute(new String[] { url });
		}
	}

	private void setSessionId(String sessionid) {
		this.sessionid = sessionid;
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onShow() {
		
	}
	
	private void finish(){
		// Removes this fragment through its activity's support fragment manager; commit schedules
		// the removal rather than running it immediately.
		FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
		transaction.remove(this);
		transaction.commit();
	}

}
