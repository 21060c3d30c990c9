/*
 * Shows a conversation's image messages in a horizontal pager, one ImageDetailFragment per page,
 * with a "current/total" label and a title bar that a single tap toggles. onCreate checks storage
 * and the conversation manager. onCreateView builds the pager and then asks the conversation's
 * message loader for its image messages. The success callback refills mImageMsgList, picks the
 * starting page by matching the current message's id and time, and calls init to refresh the label
 * and pager. Page changes publish the current image id to ImageDetailFragment and notify every
 * live instance; closing always goes through the host activity's FragmentListener.
 */
package com.alibaba.mobileim.ui.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.callback.ResultCallback;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.chat.ImageDetailFragment;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.FragmentListener;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiImageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ImageDetailFragment.OnImageFragmentListener {
	private Context mContext;
	private TextView mTxtImagePage;
	private HighDefinitionImageLoader mHighDefinitionImageLoader;
	private ViewPager mPager;
	private View mImagePageLayout;
	private View mImageTitleShadowLayout;
	/**
	 * Zero-based index into mImageMsgList; the page label shows it plus one.
	 */
	private int mCurrentPage = 0;
	private ImagePagerAdapter mAdapter;
	/**
	 * Static, so it is shared by every instance and outlives this fragment; onCreate creates it
	 * only when it is still null.
	 */
	public static List<ImageDetailFragment> mImageFragmentInstanceList;
	/**
	 * Backing list for the adapter's count and pages; each successful load replaces its whole
	 * content.
	 */
	protected List<YWMessage> mImageMsgList = new ArrayList<YWMessage>();
	public static final String CONVERSATION_ID = "conversation_id";
	public static final String CURRENT_MESSAGE ="current_message";
	/**
	 * Static and shared like the instance list; it is emptied whenever a load starts without a
	 * restored current message.
	 */
	public static Map<Long, Boolean> mFailImageMap;
	public static final int ACTIVITY_REQUEST_CODE = 24;

	private static final String TAG = "MultiImageFragment";
	private static final String TITLE_VISIBLE ="title_visible";
	private ImageView mDefaultImageView;

	public static MultiImageFragment newInstance() {
		MultiImageFragment fragment = new MultiImageFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Without mounted external storage the viewer shows a toast and closes, and the static
		// collections are not created.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					mContext,
					ResourceUtil.getIdentifier(
							getActivity(), "string", "aliwx_insert_sdcard"),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (mImageFragmentInstanceList == null) {
				mImageFragmentInstanceList = new ArrayList<ImageDetailFragment>();
			}
			if (mFailImageMap == null) {
				mFailImageMap = new HashMap<Long, Boolean>();
			}
			// finish returns normally, so onCreate still completes after asking the host to remove
			// this fragment.
			if (WXAPI.getInstance().getConversationManager() == null) {
				finish();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				ResourceUtil.getIdentifier(getActivity(), "layout",
						"aliwx_multi_image_player"), container, false);
		mDefaultImageView = (ImageView) rootView.findViewById(ResourceUtil.getIdentifier(mContext,
				"id", "image_detail_default_view"));
		mTxtImagePage = (TextView) rootView.findViewById(ResourceUtil.getIdentifier(mContext, "id",
				"multi_image_textview"));
		mAdapter = new ImagePagerAdapter(getChildFragmentManager());
		mPager = (ViewPager) rootView.findViewById(ResourceUtil.getIdentifier(mContext, "id",
				"multi_image_viewpager"));
		// The pager is sized to the full display in both branches; only the API used to read the
		// display size differs.
		if (Build.VERSION.SDK_INT >= 14) {
			Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay()
					.getSize(size);
			ViewGroup.LayoutParams params = mPager.getLayoutParams();
			// A pager with no layout params yet gets new ones, so the size is applied either way.
			if (params == null) {
				params = new ViewGroup.LayoutParams(size.x, size.y);
			} else {
				params.width = size.x;
				params.height = size.y;
			}
			mPager.setLayoutParams(params);
		} else {
			int width = getActivity().getWindowManager()
					.getDefaultDisplay().getWidth();
			int height = getActivity().getWindowManager()
					.getDefaultDisplay().getHeight();
			ViewGroup.LayoutParams params = mPager.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(width, height);
			} else {
				params.width = width;
				params.height = height;
			}
			mPager.setLayoutParams(params);
		}

		mPager.setAdapter(mAdapter);
		// The offscreen limit of 1 keeps one neighbouring page on each side alive, and those are
		// the fragments the save button and page changes can reach.
		mPager.setPageMargin(50);
		mPager.setOffscreenPageLimit(1);

		mPager.setOnPageChangeListener(this);

		mImagePageLayout = rootView.findViewById(ResourceUtil.getIdentifier(
				mContext, "id", "multi_image_textview_layout"));
		mHighDefinitionImageLoader = HighDefinitionImageLoader.getInstance();
		mImageTitleShadowLayout = rootView.findViewById(ResourceUtil.getIdentifier(
				mContext, "id", "multi_image_shadow_view_layout"));

		rootView.findViewById(ResourceUtil.getIdentifier(mContext, "id", "title_back")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		rootView.findViewById(ResourceUtil.getIdentifier(mContext, "id", "aliwx_title_button")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The save button guards against an empty list or a stale index, then
						// finds the live detail fragment showing the current message's id; if none
						// is alive, nothing is saved.
						if(!mImageMsgList.isEmpty() && mCurrentPage < mImageMsgList.size()){
							YWMessage message = mImageMsgList.get(mCurrentPage);
							List<ImageDetailFragment> list = ImageDetailFragment.getInstanceList();
							if(list != null){
								for(ImageDetailFragment fragment : list){
									if(fragment.getImageId() == message.getMsgId()){
										fragment.saveImage();
										break;
									}
								}
							}
						}
					}
				});
		// Called before any data arrives, so the label shows the format filled with 0 and 0 until
		// the load completes.
		init();

		// When restoring, a saved current message takes precedence over the one in the arguments;
		// the title bar's visibility defaults to visible when no value was saved.
		if(savedInstanceState!=null){
			Message currentMessage = (Message) savedInstanceState.getSerializable(CURRENT_MESSAGE);
			if(currentMessage !=null){
				loadImageMessage(currentMessage);
			}else{
				if (mFailImageMap != null) {
					mFailImageMap.clear();
				}
				loadImageMessage(null);
			}
			Boolean titleVisible = savedInstanceState.getBoolean(TITLE_VISIBLE,true);
			if (titleVisible) {
				mImagePageLayout.setVisibility(View.VISIBLE);
				mImageTitleShadowLayout.setVisibility(View.VISIBLE);
			} else {
				mImagePageLayout.setVisibility(View.GONE);
				mImageTitleShadowLayout.setVisibility(View.GONE);
			}
		}else{
			if (mFailImageMap != null) {
				mFailImageMap.clear();
			}
			loadImageMessage(null);
		}
		return rootView;
	}
	/**
	 * Read and written only by the load callback; it keeps its value between loads, so if no
	 * message matches, the previous index (0 at first) is used.
	 */
	private int currentPage = 0;
	/**
	 * A non-null message overrides the CURRENT_MESSAGE argument as the page to open; the method
	 * returns silently if the conversation manager or the conversation cannot be found.
	 */
	private void loadImageMessage(final YWMessage message) {
		LogUtil.info(TAG, "enter loadImageMessage");
		Bundle bundle = getArguments();
		String conversationID = bundle.getString(CONVERSATION_ID);
		if (WXAPI.getInstance().getConversationManager() == null) {
			LogUtil.warn(TAG, "loadImageMessage conversation manager is null");
			return;
		}
		Conversation conversation = WXAPI.getInstance().getConversationManager().getConversation(conversationID);
		if(conversation == null) {
			LogUtil.warn(TAG, "loadImageMessage conversation is null conversationID=" + conversationID);
			return;
		}
		conversation.getMessageLoader().loadImageMessages(new ResultCallback() {

			@Override
			public void onError(int code, String info) {
			}

			@Override
			public void onProgress(int progress) {
				// The placeholder image appears while loading and is hidden only on success;
				// onError leaves it as it is.
				mDefaultImageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(Object... args) {
                // The result arrives asynchronously and may come after the fragment has been
                // detached or the activity is closing, so it is dropped.
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                if(args == null){
                    finish();
                    return;
                }

                Bundle bundle = getArguments();
                YWMessage currentMessage = (YWMessage) bundle.getSerializable(CURRENT_MESSAGE);
                if(message != null){
                    currentMessage = message;
                }
                // args[0] must be the list of image messages.
                List<YWMessage> messageList = (List<YWMessage>) args[0];
                if(currentMessage!=null){
                    int messageCount = messageList.size();
                    // Both id and time must match, and there is no break, so the last match wins;
                    // e.g. ids [5, 7, 9] with the current id 7 give currentPage 1 and the label
                    // "2/3".
                    for (int i = 0; i < messageCount; i++) {
                        YWMessage msg = messageList.get(i);
                        if (msg.getMsgId() == currentMessage.getMsgId()&&msg.getTime()==currentMessage.getTime()) {
                            currentPage = i;
                        }
                    }
                }

                if(mDefaultImageView == null){
                    LogUtil.warn(TAG, "loadImageMessage mDefaultImageView is null ");
                }else{
                    mDefaultImageView.setVisibility(View.GONE);
                    // mCurrentPage is set and the adapter notified before init, so the pager knows
                    // the new count before init calls setCurrentItem.
                    mCurrentPage = currentPage;
                    mImageMsgList.clear();
                    mImageMsgList.addAll(messageList);
                    mAdapter.notifyDataSetChanged();
                    init();
                }
			}

		});
	}
	/**
	 * Refreshes the label, publishes the current image id and jumps to mCurrentPage without
	 * animation; mCurrentPage must lie inside the list when the list is non-empty.
	 */
	private void init() {
		if (mImageMsgList.isEmpty()) {
			mTxtImagePage.setText(String.format(
					getResources()
							.getString(
									ResourceUtil.getIdentifier(mContext, "string",
											"aliwx_multi_image_brower")), 0,
					0));
		} else {
			mTxtImagePage.setText(String.format(getResources().getString(
					ResourceUtil.getIdentifier(mContext, "string",
							"aliwx_multi_image_brower")), mCurrentPage + 1,
					mImageMsgList.size()));
		}
		if(!mImageMsgList.isEmpty()){
			ImageDetailFragment.setCurrentImageId(mImageMsgList.get(mCurrentPage).getMsgId());
		}
		mPager.setCurrentItem(mCurrentPage, false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing if the host activity does not implement FragmentListener.
	 */
	private void finish(){
		FragmentActivity activity = getActivity();
		if(activity instanceof FragmentListener)
			((FragmentListener) activity).removeMultiImageFragment();
	}
	@Override
	public void onDestroy() {
		// Clears ImageDetailFragment's static instance list so that later viewers do not reach
		// fragments from this one.
		ImageDetailFragment.clearInstanceList();
		if (mHighDefinitionImageLoader != null) {
			mHighDefinitionImageLoader.release();
		}
		if(mImageMsgList!=null){
			mImageMsgList.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int current) {
		List<ImageDetailFragment> list = ImageDetailFragment
				.getInstanceList();
		long id = mImageMsgList.get(current).getMsgId();
		ImageDetailFragment.setCurrentImageId(id);
		if(list != null){
			for(ImageDetailFragment fragment : list){
				fragment.pageChanged(id);
			}
		}
		// The title bar is hidden only when the page actually changes; selecting the same index
		// again keeps it as it is.
		if (mCurrentPage != current) {
			mImagePageLayout.setVisibility(View.GONE);
			mImageTitleShadowLayout.setVisibility(View.GONE);
		}
		mCurrentPage = current;
		mTxtImagePage
				.setText(String.format(
						getResources().getString(
								ResourceUtil.getIdentifier(mContext, "string",
										"aliwx_multi_image_brower")),
						mCurrentPage + 1, mImageMsgList.size()));
	}

	@Override
	public void onSingleTouch() {
		// A single tap inside any image page toggles the label and shadow together.
		if(mImagePageLayout.getVisibility() != View.VISIBLE){
			mImagePageLayout.setVisibility(View.VISIBLE);
			mImageTitleShadowLayout.setVisibility(View.VISIBLE);
		}else{
			mImagePageLayout.setVisibility(View.GONE);
			mImageTitleShadowLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDialogClick() {
	}
	@Override
	public void onShow() {
	}
	@Override
	public boolean onBackPressed() {
		// Always consumes the back press and closes the viewer.
		finish();
		return true;
	}

	/**
	 * The count comes straight from mImageMsgList, so that list may change only when it is
	 * followed by notifyDataSetChanged, as loadImageMessage does.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mImageMsgList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new detail fragment for its message, and all pages share one
			// high-definition loader.
			return ImageDetailFragment.newInstance(
					mImageMsgList.get(position), mHighDefinitionImageLoader);
		}

	}

}
