/*
 * Wraps the speech SDK's RecognizerDialog for dictation: the constructor builds and configures the
 * dialog at once, and startSpeech stores the caller's listener and shows the dialog. Each
 * recognition result is decoded from JSON and joined into one string before being forwarded. The
 * listener field is shared by the dialog, init and result paths, and each path skips the call
 * while it is null.
 */
package com.elvania.crm.util;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.google.gson.Gson;
import com.elvania.crm.data.model.FlyTekResult;

import java.util.List;

/**
 * 科大讯飞语音听写工具类。
 * 
 */
public class FlyTekSpeechUtil {
	private Context context;
	private RecognizerDialog mIatDialog;
	private InitListener mInitListener;
	private FlyTekRecordListener mResultListener;
	/**
	 * One instance is reused: each startSpeech sets it on the dialog again, and it forwards to
	 * whichever listener is current.
	 */
	private RecognizerDialogListener mDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			parseRecord(results, isLast);
		}

		@Override
		public void onError(SpeechError err) {
			if (mResultListener != null) {
				mResultListener.onError(err);
			}
		}
	};

	/**
	 * 初始化讯飞听写UI
	 * 
	 * @param context
	 */
	public FlyTekSpeechUtil(Context context) {
		this.context = context;

		mInitListener = new MyInitListener();
		initFlyTechEngin();
	}

	/**
	 * 初始化讯飞听写UI。
	 * 
	 * @return
	 */
	public RecognizerDialog initFlyTechEngin() {
		// Builds the dialog only once; later calls return the same instance with its parameters
		// unchanged.
		if (mIatDialog == null) {
			mIatDialog = new RecognizerDialog(context, mInitListener);

			/**
			 * 设置识别参数
			 */
			mIatDialog.setParameter("language", "zh_cn");
			mIatDialog.setParameter("accent", "mandarin");
			// 设置听写结果是否带标点符号
			mIatDialog.setParameter("asr_ptt", "1");// SpeechConstant.ASR_PTT
			// 后断点末端检测。
			mIatDialog.setParameter("vad_eos", "10000");
		}

		return mIatDialog;
	}

	/**
	 * 设置讯飞引擎参数。
	 * 
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value) {
		if (mIatDialog != null) {
			mIatDialog.setParameter(key, value);
		}
	}

	/**
	 * 开始录入语音。
	 * 
	 * @param resultListener
	 */
	public void startSpeech(FlyTekRecordListener resultListener) {
		// Replaces any earlier listener; later callbacks, init ones included, go only to this one.
		this.mResultListener = resultListener;

		// 显示听写对话框
		mIatDialog.setListener(mDialogListener);
		mIatDialog.show();
	}

	/**
	 * 解析识别结果。
	 * 
	 * @param results
	 * @param isLast
	 */
	private void parseRecord(RecognizerResult results, boolean isLast) {
		String json = results.getResultString();
		Gson gson = new Gson();
		FlyTekResult result = gson.fromJson(json, FlyTekResult.class);
		// Concatenates the w field of every cw entry in every ws entry, in order and with no
		// separator; a null ws or cw list adds nothing.
		StringBuffer buf = new StringBuffer();
		List<FlyTekResult.WsEntity> wsList = result.getWs();
		if (wsList != null) {
			for (FlyTekResult.WsEntity ws : wsList) {
				List<FlyTekResult.CwEntity> cwList = ws.getCw();
				if (cwList != null) {
					for (FlyTekResult.CwEntity cw : cwList) {
						buf.append(cw.getW());
					}
				}
			}
		}

		if (mResultListener != null) {
			mResultListener.onResult(buf.toString(), results, isLast);
		}
	}

	/**
	 * 讯飞语音初始化监听。
	 * 
	 * 
	 */
	private class MyInitListener implements InitListener {
		@Override
		public void onInit(int code) {
			// Every init code is forwarded to onInitError; one that arrives while no listener has
			// been stored yet is dropped.
			if (mResultListener != null) {
				mResultListener.onInitError(code);
			}
		}
	}

	/**
	 * 科大讯飞语音结果异步回调。
	 * 
	 * 
	 */
	public interface FlyTekRecordListener {
		/**
		 * 初始化讯飞语音错误回调接口。
		 * 
		 * @param code
		 */
		public void onInitError(int code);

		/**
		 * 语音解析结果异步回调接口。
		 * 
		 * @param record
		 * @param results
		 * @param isLast
		 */
		public void onResult(String record, RecognizerResult results, boolean isLast);

		/**
		 * 解析语音时出错异步回调接口。
		 * 
		 * @param error
		 */
		public void onError(SpeechError error);
	}
}
