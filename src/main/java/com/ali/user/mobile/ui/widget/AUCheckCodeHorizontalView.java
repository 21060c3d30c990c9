/*
 * A composite widget that pairs a check-code input box with a send button running a 60-second
 * resend countdown. A click calls sendSms, which disables the button and hands a result callback
 * to the host's OnSendCallback; success starts scheduleTimer and failure re-enables the button.
 * The countdown runs on a java.util.Timer thread that decrements currentSecond and posts messages
 * to a Handler. The Handler updates the button text and, at the end, restores the label and resets
 * the count. The Timer and its target Handler are static, so one countdown runs across all
 * instances at a time.
 */
package com.ali.user.mobile.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.user.mobile.security.ui.R;
import com.taobao.statistic.TBS;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class AUCheckCodeHorizontalView  extends RelativeLayout{
    /**
     * Message codes for TimerHanlder: UPDATEMESSAGE carries the remaining seconds in obj, and
     * STOPMESSAGE ends the countdown.
     */
    private static final int UPDATEMESSAGE = 1;
    private static final int STOPMESSAGE = 2;
    private SendResultCallback mResultCallback;
    /**
     * Seconds left in the countdown. It starts at 60 via resetTime and is decremented on the timer
     * thread before each message is built.
     */
    private int currentSecond;
    
    /**
     * Shared by every instance, so starting a countdown in one view cancels any countdown running
     * in another; sScheduleTimerHandler records which instance's handler the running timer posts
     * to.
     */
    private static Timer sScheduleTimer;
    private static Handler sScheduleTimerHandler;
    private String timeStr;
    private OnSendCallback mSendCallback;
    private AUInputBox mCheckCodeInputBox;
    private TextView mSendButton;
    /**
     * Created when the view is constructed, so it is bound to that thread's looper, where the
     * button text may be changed.
     */
    private Handler mTimerHanlder = new TimerHanlder();
    private boolean showInputBox = true;
    private boolean sendButtonInnerCheckEnable = true;//发送按钮内部的enable状态，初始为true
    private SendButtonEnableChecker mSendButtonEnableChecker;
    

    public AUCheckCodeHorizontalView(Context context) {
        super(context);
    }
    
    public AUCheckCodeHorizontalView(Context context,AttributeSet attrs) {
        super(context, attrs);
        // Inflation must happen here, because onFinishInflate looks up the input box and the send
        // button among these children.
        LayoutInflater.from(context).inflate(R.layout.ap_checkcode_sender_horizontal_view, this,true);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.checkcode_sender);
        showInputBox = ta.getBoolean(R.styleable.checkcode_sender_showInputBox, true);
        ta.recycle();
        resetTime();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCheckCodeInputBox = (AUInputBox)findViewById(R.id.checkCodeSendInputBox);
        mSendButton = (TextView) findViewById(R.id.checkCodeSendButton);
        timeStr= getContext().getText(R.string.timeAfter)+"";
        mResultCallback = new CheckCodeSendResultCallback();
        setInputboxVisiable(showInputBox);
        mSendButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Analytics are recorded only when a send callback is registered and the send has
                // actually started.
                if(sendSms()){
                	TBS.Page.buttonClicked("Button_resendMessage");
                	TBS.Ext.commitEvent("Page_InputPhoneMsg", 2101, "Page_InputPhoneMsg-Button-ResendMessage");
                }
            }
        });
    }
    
    public boolean sendSms(){
        boolean returnValue = false;
        if(mSendCallback!=null){
            // The button is disabled before onSend, so repeated taps cannot start a second request
            // while the first is pending.
            sendButtonInnerCheckEnable = false;
            updateSendButtonEnableStatus();
            mSendCallback.onSend(mResultCallback);
            returnValue = true;
        }
        return returnValue;
    }
    
    private void setInputboxVisiable(boolean show){
        mCheckCodeInputBox.setVisibility(show?View.VISIBLE:View.GONE);
    }
    
    public void setOnSendCallback(OnSendCallback callback){
        // A null callback is ignored, so once a callback is set it cannot be cleared through this
        // method.
        if(callback!=null){
            mSendCallback=callback;
        }
    }
    
    /**
     * Handed to the host on each send. Success starts the countdown; failure only re-enables the
     * button, so the user can retry at once.
     */
    private class CheckCodeSendResultCallback implements SendResultCallback{

        @Override
        public void onSuccess() {
            scheduleTimer();
        }

        @Override
        public void onFail() {
            sendButtonInnerCheckEnable = true;
            updateSendButtonEnableStatus();
        }
        
    }
    
    public String getText(){
        return this.mCheckCodeInputBox.getInputedText();
    }
    
    public AUInputBox getInputBox(){
    	return this.mCheckCodeInputBox;
    }
    
    public TextView getSendButton(){
    	return this.mSendButton;
    }
    
    private void resetTime(){
        this.currentSecond=60;
    }
    
    /**
     * With zero, the next timer tick drops the count to -1 and takes the stop branch, which ends
     * the countdown early.
     */
    public void currentSecond2Zero(){
    	this.currentSecond=0;
    }
    
    public void setCurrentSecond(int second){
    	this.currentSecond = second;
    }
    
    public int getCurrentSecond(){
    	return this.currentSecond;
    }
    
    /**停止定时器*/
    public synchronized void stopTimer(){
        if (sScheduleTimer != null){
            sScheduleTimer.cancel();
            sScheduleTimer = null;
            sScheduleTimerHandler = null;
        }
    }
    
    /**
     * 启动重发倒计时，每秒更新一次发送按钮
     */
    public synchronized void scheduleTimer(){
    	sendButtonInnerCheckEnable = false;
    	updateSendButtonEnableStatus();
        // Cancels any previous countdown. If that countdown belonged to another instance, that
        // instance is sent STOPMESSAGE, so its button is restored instead of staying disabled.
        if (sScheduleTimer != null){
            sScheduleTimer.cancel();
            sScheduleTimer = null;
            if (sScheduleTimerHandler != null && sScheduleTimerHandler != mTimerHanlder){
                sScheduleTimerHandler.sendEmptyMessage(STOPMESSAGE);
            }
        }

        sScheduleTimer = new Timer();
        sScheduleTimerHandler = mTimerHanlder;

        // With delay 0 and period 1000 ms, the first tick fires at once and takes 60 to 59. The
        // label therefore shows 59 down to 1, and the tick that reaches 0 sends STOPMESSAGE and
        // cancels the task.
        sScheduleTimer.schedule(new TimerTask(){

            @Override
            public void run() {
            	currentSecond-- ;
                Message mes = mTimerHanlder.obtainMessage();
                if(currentSecond>=1){
                    mes.what = UPDATEMESSAGE;
                    mes.obj = (Integer)currentSecond;
                }else{ //结束
                    mes.what =  STOPMESSAGE;
                    this.cancel();
                }
                mTimerHanlder.sendMessage(mes);
            }
        }, 0, 1000);
    }
    
    
    private class TimerHanlder extends Handler{
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case UPDATEMESSAGE:
                int sec = (Integer)msg.obj;
                String s = sec+"";
                // Single-digit counts get two leading spaces, so 5 becomes "  5", before the value
                // replaces the $s$ placeholder in timeStr.
                if(sec<10){
                    s = "  "+s;
                }
                mSendButton.setText(timeStr.replace("$s$", s));
                break;
            case STOPMESSAGE:
            	sendButtonInnerCheckEnable = true;
            	updateSendButtonEnableStatus();
                mSendButton.setText(getContext().getText(R.string.resendCheckCode));
                // Resets the count to 60, so the next scheduleTimer runs a full countdown.
                resetTime();
                break;
          }
        }
    }
    
    
    public void addTextChangedListener(TextWatcher w)
    {
    	mCheckCodeInputBox.addTextChangedListener(w);
    }
    
    public void setSendButtonEnableChecker(SendButtonEnableChecker checker)
    {
    	mSendButtonEnableChecker = checker;
    }
    
    /**
     * The button is enabled only when the optional external checker allows it and the internal
     * flag is true. During a countdown the flag is false, so the checker alone cannot enable the
     * button.
     */
    public void updateSendButtonEnableStatus(){
    	if(mSendButtonEnableChecker != null){
    		if(!mSendButtonEnableChecker.checkIsEnabled()){
    			mSendButton.setEnabled(false);
    		}
    		else{
    			mSendButton.setEnabled(sendButtonInnerCheckEnable);
    		}
    	}
    	else{
    		mSendButton.setEnabled(sendButtonInnerCheckEnable);
    	}
    }
    
    /**
     * Lets the host add its own condition on top of the countdown state; it is consulted on every
     * updateSendButtonEnableStatus call.
     */
    public interface SendButtonEnableChecker
    {
    	public boolean checkIsEnabled();
    }
}
