/*
 * A full-screen confirmation dialog built around a message and two image buttons. Each call to
 * show() rebuilds the view in initView(), fades the whole view in, and slides both buttons up from
 * below. A tap on either button disables both buttons, plays the reverse animations and posts a
 * dismiss 500 ms later. Only the yes button calls the OnConfirmListener, and it does so at once,
 * before the dialog goes away. The message comes from either a string resource id or a plain
 * string.
 */
package com.elvania.crm.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

public class DeleteDialog extends Dialog {
	/**
	 * May stay null, in which case a yes tap only closes the dialog.
	 */
	private OnConfirmListener onConfirmListener;
	private String text;
	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}
	
	public interface OnConfirmListener {
		void onConfirm();
	}
	
	/**
	 * This constructor leaves text null, so the message view receives null text.
	 */
	public DeleteDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
	}
	public DeleteDialog(Context context, int text, OnConfirmListener onConfirmListener) {
		super(context, R.style.Dialog_Fullscreen);
		// The resource id is resolved once, at construction, with the given context.
		this.text = context.getString(text);
		this.onConfirmListener = onConfirmListener;
	}
	public DeleteDialog(Context context, String text, OnConfirmListener onConfirmListener) {
		super(context, R.style.Dialog_Fullscreen);
		this.text = text;
		this.onConfirmListener = onConfirmListener;
	}

	@Override
	public void show() {
		// initView() must run before super.show(). It runs on every show, so the content view is
		// replaced and the entry animations restart each time.
		initView(getContext());
		super.show();
	}

	@SuppressLint("InlinedApi")
	private void initView(Context context) {
		View root = View.inflate(context, R.layout.delete_dialog, null);
		View rootView = root.findViewById(R.id.root_view);
		TextView tvText = (TextView) root.findViewById(R.id.tv_text);
		ImageView ivYes = (ImageView) root.findViewById(R.id.iv_yes);
		ImageView ivNo = (ImageView) root.findViewById(R.id.iv_no);
		
		tvText.setText(text);

		// The fill-after flag keeps the view at full alpha once the 500 ms fade ends.
		rootView.setAnimation(getAlphaAnimation(0f, 1f, 500, true));
		// The offsets are in pixels. The yes button rises 1000 px in 400 ms, while the no button
		// starts 1500 px down and takes 500 ms, so it trails behind.
		ivYes.setAnimation(getTranslateAnimation(0f, 0f, 1000f, 0f, 400, false));
		ivNo.setAnimation(getTranslateAnimation(0f, 0f, 1500f, 0f, 500, false));

		// Both buttons share one listener class, and each gets its own instance with the same
		// three views.
		ivYes.setOnClickListener(new OnMyClickListener(rootView, ivYes, ivNo));
		ivNo.setOnClickListener(new OnMyClickListener(rootView, ivYes, ivNo));
		
		/*
		 * 添加沉浸式效果
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	private AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha,
			long duration, boolean fillAfter) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(fillAfter);
		return alphaAnimation;
	}

	private TranslateAnimation getTranslateAnimation(float fromX, float toX,
			float fromY, float toY, long duration, boolean fillAfter) {
		TranslateAnimation translateAnimation = new TranslateAnimation(fromX,
				toX, fromY, toY);
		translateAnimation.setDuration(duration);
		translateAnimation.setFillAfter(fillAfter);
		return translateAnimation;
	}

	class OnMyClickListener implements android.view.View.OnClickListener {
		View rootView;
		ImageView yes;
		ImageView no;

		public OnMyClickListener(View rootView, ImageView yes, ImageView no) {
			this.rootView = rootView;
			this.yes = yes;
			this.no = no;
		}

		@Override
		public void onClick(View v) {
			// Disabling both buttons first stops a second tap from starting the exit again or
			// confirming twice during the 500 ms before dismissal.
			yes.setEnabled(false);
			no.setEnabled(false);
			// The fade-out keeps its final alpha of 0, so the view stays invisible until the
			// delayed dismiss. The no button slides 1500 px in 400 ms, which is faster than the
			// yes button's 1000 px in 500 ms.
			rootView.startAnimation(getAlphaAnimation(1f, 0f, 500, true));
			yes.startAnimation(getTranslateAnimation(0f, 0f, 0f, 1000f, 500,
					false));
			no.startAnimation(getTranslateAnimation(0f, 0f, 0f, 1500f, 400,
					false));
			
			// The Handler is bound to the looper of the thread handling the click. The isShowing()
			// check skips dismiss if the dialog was already closed some other way.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(isShowing())
						dismiss();
				}
			}, 500);
			switch (v.getId()) {
			case R.id.iv_no:
				break;
			case R.id.iv_yes:
				// Runs straight away, while the exit animation is still playing.
				if (null != onConfirmListener)
					onConfirmListener.onConfirm();
				break;
			default:
				break;
			}
		}
	}

}
