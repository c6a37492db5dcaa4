/*
 * Queues short messages and shows them one at a time through a single reused Toast whose custom
 * layout is inflated once in the constructor. showToast adds a non-empty text to the queue unless
 * the same text is already waiting, then starts mTimer. mTimer is built with mHandler, whose
 * handler takes one queued text per what == 0 message and shows it; it stops the timer once
 * polling finds the queue empty. A gravity set through setGravity applies to every later show.
 */
package com.elvania.crm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalin.saas.icrm.R;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToastUtil {
	private final static Logger logger = LoggerFactory.getLogger(ToastUtil.class);
	
    private Toast mToast;
    private Context mContext;
    private TextView tvToast;
    /**
     * FIFO of texts still waiting; the duplicate check looks only here, so a text that was already
     * polled and shown can be queued again.
     */
    private Queue<String> toastQueue;
    /**
     * -1 means no gravity was chosen, and the Toast keeps its default position.
     */
    private int gravity = -1;
    
	private Handler mHandler = new MyHandler();
	private MyTimer mTimer = new MyTimer(0, 2000, 0, mHandler);

	public ToastUtil(Context context){
        this.mContext = context;
        toastQueue = new LinkedList<String>();
        // Only the TextView is kept, so show can swap the text of the one Toast without building a
        // new view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.toast, null);
        tvToast = (TextView) view.findViewById(R.id.message);

        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        mToast.setView(view);
    }
	
	/**
	 * 显示Toast
	 * @param message
	 */
	public void showToast(String message) {
        if (!TextUtils.isEmpty(message) && !toastQueue.contains(message)){
        	toastQueue.offer(message);
        	mTimer.startTimer();
        }
	}
	
	/**
	 * 显示Toast
	 * @param message
	 */
	public void showToast(int message) {
		// The resource id is turned into text first, so the empty and duplicate checks compare the
		// final string.
		String toastStr = mContext.getResources().getString(message);
        if (!TextUtils.isEmpty(toastStr) && !toastQueue.contains(toastStr)){
        	toastQueue.offer(toastStr);
        	mTimer.startTimer();
        }
	}
	
	/**
	 * 清空数据，停止计时器
	 */
	public void removeAll() {
		if(toastQueue != null) {
			toastQueue.clear();
		}
		
		if(mTimer != null) {
			mTimer.release();
		}
	}
	
	/**
	 * 显示Toast的方法
	 * @param message
	 */
	private void show(String message) {
		tvToast.setText(message);
		// 设置toast停靠的位置
		if(gravity != -1) {
			mToast.setGravity(gravity, 0, 0);
		}
        mToast.show();
	}

	/**
	 * 设置toast停靠位置
	 * @param gravity
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

    @SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
        public void handleMessage(Message msg) {
			try {
				// Only what == 0 messages do anything; other codes are ignored.
				if(msg.what == 0) {
					if(toastQueue == null) {
						if(mTimer != null) {
							mTimer.stopTimer();
						}
						return;
					}
					// poll returns null on an empty queue, which is the signal to stop the timer
					// rather than show anything.
					String message = toastQueue.poll();
					if(message != null) {
						show(message);
					} else {
						if(toastQueue.isEmpty() && mTimer != null) {
							mTimer.stopTimer();
						}
					}
				}
			}catch (Exception e){
				// Exceptions are caught and logged so they do not escape handleMessage.
				logger.error(Utils.getStackTrace(e));
			}
        }
    }
}
