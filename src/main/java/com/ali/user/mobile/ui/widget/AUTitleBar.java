/*
 * A title bar with a title, a back button, a generic button in a frame container, a right button
 * and a switch container. It is configured from XML attributes and from global appearance
 * extensions. The two-argument constructor inflates the layout and stores the attribute values in
 * fields. onFinishInflate then looks up the child views and applies those fields, plus any title,
 * back-button and title-bar styles from AliUserLogin.mAppreanceExtentions. Icons are scaled to fit
 * an icon box through layoutButton, and each layout pass enlarges the touch areas of the right and
 * generic buttons through a TouchDelegate on their parents.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.BackButtonStyle;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.common.api.TextStyle;
import com.ali.user.mobile.common.api.TitleBarStyle;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.utils.DensityUtil;

public class AUTitleBar extends RelativeLayout {
    /**
     * Default spacing and sizes. The constructor replaces separate, margin_right, icon_height and
     * icon_width with pixel dimensions from resources. touch_height and touch_width keep these
     * literal values and are compared with hit rectangles in pixels.
     */
    float separate = 7.5f;
    float margin_right = 15.0f;
    float icon_height = 36.0f;
    float icon_width = 36.0f;
    float touch_height = 72.0f;
    float touch_width = 72.0f;
    
    private RelativeLayout mTitleContainer;

    private TextView mTitleTextView;
    private Button mGenericButton;
    private LinearLayout mSwitchContainer;
    private Button mRightButton;
    private FrameLayout mGenericButtonContainer;
    private View mNewFlagView;
    private Button mBackButton;
    
    private String mGenericButtonText;
    private int mTitleBarGenericButtonIcon;
    private String mRightButtonText;
    private int mRightButtonIcon;
    private String mTitleText;
    
    private String mBackButtonText;

    private boolean showSwitchContainer;
    private boolean showGenericButton;
    private boolean showBackButton;
    
    /**
     * Set from the isLoginPage attribute. Only when it is true can the appearance extensions
     * override the title text and the back button's visibility.
     */
    private boolean isLoginPage = false;
    
    public AUTitleBar(Context context) {
        super(context);
    }
    
    public AUTitleBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.au_title_bar,this,true);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.titleBar);
        mGenericButtonText = ta.getString(R.styleable.titleBar_genericButtonText);
        mTitleBarGenericButtonIcon = ta.getResourceId(R.styleable.titleBar_genericButtonIcon,0);
        mRightButtonText = ta.getString(R.styleable.titleBar_rightText); 
        mRightButtonIcon = ta.getResourceId(R.styleable.titleBar_rightButtonIcon, 0);
        showSwitchContainer= ta.getBoolean(R.styleable.titleBar_showSwitch, false);
        showGenericButton = ta.getBoolean(R.styleable.titleBar_showGenericButton, false); 
        mBackButtonText = ta.getString(R.styleable.titleBar_showBackButtonText);
        isLoginPage = ta.getBoolean(R.styleable.titleBar_isLoginPage, false);
        LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
        // On a login page, a non-empty configured title wins over the titleText attribute; in
        // every other case the attribute is used.
        if(mAppreanceExtentions != null  && !TextUtils.isEmpty(mAppreanceExtentions.getLoginPageTitle()) && isLoginPage){
        	mTitleText = mAppreanceExtentions.getLoginPageTitle();
        }
        else{
        	mTitleText  = ta.getString(R.styleable.titleBar_titleText);
        }
        // needLoginBackButton decides back button visibility only on login pages; any other bar
        // shows the back button.
        if(mAppreanceExtentions != null && isLoginPage){
        	showBackButton = mAppreanceExtentions.needLoginBackButton();
        }else{
        	showBackButton= true;
        }
        ta.recycle();
        
        // getDimensionPixelSize returns whole pixels, so these float fields hold integer pixel
        // values from here on.
        separate = this.getResources().getDimensionPixelSize(R.dimen.title_bar_icon_separate);
        margin_right = this.getResources().getDimensionPixelSize(R.dimen.title_bar_icon_margin_right);
        icon_height = this.getResources().getDimensionPixelSize(R.dimen.title_bar_icon_height);
        icon_width = this.getResources().getDimensionPixelSize(R.dimen.title_bar_icon_width);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleContainer = (RelativeLayout) findViewById(R.id.title_bar_container);
        mTitleTextView = (TextView) findViewById(R.id.title_bar_title);
        mGenericButton =  (Button) findViewById(R.id.title_bar_generic_button);
        mSwitchContainer = (LinearLayout) findViewById(R.id.switch_container);
        mRightButton =  (Button) findViewById(R.id.title_bar_right_button);
        mGenericButtonContainer = (FrameLayout) findViewById(R.id.title_bar_generic_button_container);
        mBackButton = (Button) findViewById(R.id.title_bar_back_button);
        
        setGenericButtonText(mGenericButtonText);
        if (mTitleBarGenericButtonIcon != 0){
            setGenericButtonIcon(getResources().getDrawable(mTitleBarGenericButtonIcon));
        }
        // An icon takes precedence: when rightButtonIcon is set, the rightText attribute is never
        // applied.
        if (mRightButtonIcon != 0){
            setRightButtonIcon(getResources().getDrawable( mRightButtonIcon));
        } else {
            setRightButtonText(mRightButtonText);
        }
        setGenericButtonVisiable(showGenericButton);
        setSwitchContainerVisiable(showSwitchContainer);
        setBackButtonVisiable(showBackButton);
        setBackButtonText(mBackButtonText);
        setTitleText(mTitleText);
        // Black is the default title colour; a configured TextStyle below replaces it.
        mTitleTextView.setTextColor(this.getResources().getColor(R.color.colorBlack));
     // set login page style
     		LoginApprearanceExtensions mAppreanceExtentions = AliUserLogin.mAppreanceExtentions;
     		if (mAppreanceExtentions != null
     				&& mAppreanceExtentions.getTitleStyle() != null) {
     			TextStyle titleStyle = mAppreanceExtentions.getTitleStyle();
     			mTitleTextView.setTextColor(titleStyle.textColor);
     			// The title size is taken as pixels. Below, the back button size is in sp, and its
     			// padding and height are converted from dp.
     			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleStyle.textSize);
     		}
     		if (mAppreanceExtentions != null
     				&& mAppreanceExtentions.getBackButtonStyle() != null) {
     			BackButtonStyle backButtonStyle = mAppreanceExtentions.getBackButtonStyle();
     			mBackButton.setBackgroundResource(backButtonStyle.background);
     			mBackButton.setTextColor(backButtonStyle.textColor);
     			mBackButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, backButtonStyle.textSize);
     			mBackButton.setPadding(DensityUtil.dip2px(getContext(), backButtonStyle.paddingLeft), 0, 0, 0);
     			mBackButton.setHeight(DensityUtil.dip2px(getContext(),backButtonStyle.layoutHeight));
     		}
     		
     		if (mAppreanceExtentions != null
     				&& mAppreanceExtentions.getTitleBarStyle() != null) {
     			TitleBarStyle titleBarStyle = mAppreanceExtentions.getTitleBarStyle();
     			mTitleContainer.setBackgroundResource(titleBarStyle.background);
     			// The configured height is applied directly as pixels, and the container fills the
     			// parent's width.
     			RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT,titleBarStyle.height);
     			mTitleContainer.setLayoutParams(backParam);
     		}

    }

    public void setTitleText(String text){
        mTitleTextView.setText(text);
    }
    
    public void setSwitchContainerVisiable(boolean visiable){
        mSwitchContainer.setVisibility(visiable ? VISIBLE : GONE);
    }
    
    /**
     * Measures the flag with unspecified specs to get its natural size. The generic button then
     * gets margins of half that size, so the flag, pinned top-right in the same frame, overlaps
     * the button's corner. For example, a 20x20 flag gives top, right and bottom margins of 10.
     */
    public void attachNewFlagView(View flagView){
        if (flagView != null){
            mNewFlagView = flagView;
            FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
            parames.gravity = Gravity.RIGHT | Gravity.TOP;
            mNewFlagView.setLayoutParams(parames);
            flagView.measure(0, 0);
            FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) mGenericButton.getLayoutParams();
            buttonParams.setMargins(0, flagView.getMeasuredHeight() / 2, flagView.getMeasuredWidth() / 2, flagView.getMeasuredHeight() / 2);
            mGenericButton.setLayoutParams(buttonParams);
            mGenericButtonContainer.addView(flagView);
        }
    }
    
    /**
     * Removes whichever flag attachNewFlagView stored; the argument is not consulted.
     */
    public void unAttachNewFlagView(View flagView){
        if (mNewFlagView != null){
            mGenericButtonContainer.removeView(mNewFlagView);
            mNewFlagView = null ;
        }
    }
    
    /**
     * Hides both the container and the button, so an attached flag view inside the container
     * disappears as well.
     */
    public void setGenericButtonVisiable(boolean visiable){
        mGenericButtonContainer.setVisibility(visiable ? VISIBLE : GONE);
        mGenericButton.setVisibility(visiable ? VISIBLE : GONE );
    }
    
    public void setRightButtonVisiable(boolean visiable){
        mRightButton.setVisibility(visiable ? VISIBLE : GONE);
    }
    
    public void setGenericButtonListener(OnClickListener listener){
        mGenericButton.setOnClickListener(listener);
    }
    
    public void setRightButtonListener(OnClickListener listener){
        mRightButton.setOnClickListener(listener);
    }
    
    public void setBackButtonListener(OnClickListener listener){
        mBackButton.setOnClickListener(listener);
    }
    
    public void setGenericButtonText(String text){
        mGenericButton.setText(text);
    }
    
    public void setRightButtonText(String text){
        mRightButton.setText(text);
    }
    
    public Button getGenericButton(){
        return mGenericButton;
    }
    
    public Button getRightButton(){
        return mRightButton;
    }
    
    public TextView getTitleTextView(){
        return mTitleTextView;
    }
    
    /**
     * Touch areas are recomputed after every layout, because hit rectangles depend on the buttons'
     * final positions.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        adjustTouchDelegate(mRightButton,touch_height,touch_width);
        adjustTouchDelegate(mGenericButton,touch_height,touch_width);
    }
    
    public void setGenericButtonIconResource(int resourceId){
        setGenericButtonIcon(getResources().getDrawable(resourceId));
    }
    
    /**
     * 重置genericButtonIcon,如果之前genericButton是使用的png图标，现在要变为文字，可以通过本方法进行view的重置
     */
    public void resetGenericButtonIcon(){
    	// Restores the text-button selector background, 10 dp horizontal padding, wrap-content
    	// width and 32 dp height. This replaces the fixed icon size that layoutButton set. The
    	// existing layout params object is modified in place.
    	setGenericButtonIconResource(R.drawable.aliuser_title_bar_btn_selector);
    	mGenericButton.setPadding(DensityUtil.dip2px(getContext(),10), mGenericButton.getPaddingTop(),
    			DensityUtil.dip2px(getContext(),10), mGenericButton.getPaddingBottom());
    	FrameLayout.LayoutParams layoutParam_title = (FrameLayout.LayoutParams) mGenericButton.getLayoutParams();
    	layoutParam_title.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		layoutParam_title.height = DensityUtil.dip2px(getContext(),32);
		
    }
    
    public void setRightButtonIconResource(int resourceId){
        setRightButtonIcon(getResources().getDrawable(resourceId));
    }
    
    public void setGenericButtonIcon(Drawable drawable){
        // The generic button sits in a FrameLayout, so its params are cast to that type, and it
        // gets no left separation.
        FrameLayout.LayoutParams layoutParam_title =  (FrameLayout.LayoutParams) mGenericButton.getLayoutParams();
        layoutButton(drawable,layoutParam_title,0.0f,margin_right,icon_height,icon_width,mGenericButton);
    }
    
    public void setRightButtonIcon(Drawable drawable){
        // The right button sits in a LinearLayout and is spaced from its neighbour by separate on
        // the left.
        LinearLayout.LayoutParams layoutParam_right = (LinearLayout.LayoutParams) mRightButton.getLayoutParams();
        layoutButton(drawable,layoutParam_right,separate,margin_right,icon_height,icon_width,mRightButton);
    }
    
    /**
     * Fits the drawable inside an icon_width by icon_height box, keeping its aspect ratio and only
     * scaling down. It then centres the drawable in that box by adding half the leftover width to
     * each margin. A null drawable leaves the button unchanged. The parameters shadow the fields
     * of the same names.
     */
    private void layoutButton(Drawable drawable,MarginLayoutParams layoutParam_title,float leftMargin, float rightMargin, float icon_height ,float icon_width, Button button){
        if (drawable != null){
            // getCurrent picks the drawable for the current state, so a state list is sized by its
            // active item.
            int height = drawable.getCurrent().getIntrinsicHeight();
            int width = drawable.getCurrent().getIntrinsicWidth();
            // Scales by whichever dimension overflows more. For a 72x48 drawable in a 36x36 box,
            // 48/36 is less than 72/36, so width becomes 36 and height becomes 36*48/72 = 24.
            if ((height > icon_height) || (width > icon_width)) {
                if (( height*1.0 / icon_height) > (width*1.0 / icon_width)){
                    height = (int) icon_height;
                    width = (int) ((icon_height * drawable.getCurrent().getIntrinsicWidth() / drawable.getCurrent().getIntrinsicHeight()));
                } else {
                    height = (int) (icon_width * drawable.getCurrent().getIntrinsicHeight() / drawable.getCurrent().getIntrinsicWidth());
                    width = (int) icon_width;
                } 
            }
            layoutParam_title.height =  height;
            layoutParam_title.width =  width;
            button.setBackgroundDrawable(drawable);
            // For example, a 24-pixel-wide icon in a 36-pixel box adds (36-24)/2 = 6 to each
            // margin.
            layoutParam_title.leftMargin = (int) (leftMargin + (icon_width - width) / 2.0f);
            layoutParam_title.rightMargin = (int) (rightMargin + (icon_width - width) / 2.0f);
        }        
    }
    
    /**
     * Grows the button's hit rectangle, in parent coordinates, symmetrically to at least
     * touch_width by touch_height. It installs the result as the parent's touch delegate,
     * replacing any earlier one. For example, a 36-pixel-high button with touch_height 72 gains 18
     * pixels above and below; a dimension already at least the target is left alone.
     */
    private void adjustTouchDelegate(final Button bt, final float touch_height, final float touch_width){
        final Rect bounds = new Rect();
        bt.getHitRect(bounds);  
        
        if( bounds.height() < touch_height )
        {
            int halfOffsetVertical = (int)(( touch_height - bounds.height() ) / 2.0f );
            bounds.top -= halfOffsetVertical;
            bounds.bottom += halfOffsetVertical;
        }
        
        if( bounds.width() < touch_width )
        {
            int halfOffsetHorizontial = (int)(( touch_width - bounds.width() )  / 2.0f );
            bounds.left -= halfOffsetHorizontial;
            bounds.right += halfOffsetHorizontial;
        } 
        TouchDelegate touchDelegate = new TouchDelegate(bounds,bt);  
        // The delegate is installed only when the parent is a View; otherwise the enlarged
        // rectangle is discarded.
        if (View.class.isInstance(bt.getParent())){
            ((View)bt.getParent()).setTouchDelegate(touchDelegate);
        }
    }
    
    public void setBackButtonVisiable(boolean visiable){
    	mBackButton.setVisibility(visiable ? VISIBLE : GONE);
    }
    
    public void setBackButtonText(String text){
    	mBackButton.setText(text);
    }

}
