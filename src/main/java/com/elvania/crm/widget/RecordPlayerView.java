/*
 * A round audio-record button that draws its state as a ring plus a centre icon or percentage.
 * Callers set status and progress, and each setter calls invalidate. onMeasure derives the stroke,
 * icon and text sizes from the measured width, and onDraw picks colours and content by status. The
 * drawing rectangles and scaled bitmaps are created on first use and then reused.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sytalin.saas.icrm.R;

public class RecordPlayerView extends View {
	public static final int STATUS_UNLOAD = 0;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_LOADED = 2;
	public static final int STATUS_PLAYING = 3;

	public static final int STATUS_PAUSE = 4;

	private int status = STATUS_UNLOAD;
	/**
	 * A percentage from 0 to 100. The arc sweeps progress × 3.6 degrees, so 50 draws 180 degrees.
	 */
	private int progress;

	private int mWidth;
	private int mHeight;
	private Paint mPaint;
	private int mCircleWidth;
	private int mPlayingWidth;
	private int textSize;

	/**
	 * The colours are resolved once, when the view is constructed.
	 */
	private int color_unload = getResources().getColor(R.color.color_999999);
	private int color_loaded = getResources().getColor(R.color.dark_blue);
	private int color_backgroud = getResources().getColor(R.color.space_line_color);

	private Bitmap mPlayBitmap;
	private Bitmap mPlayingBitmap;
	private Bitmap mUnLoadBitmap;

	private RectF mCircleRect;
	private Rect mPlayingRect;

	public RecordPlayerView(Context context) {
		super(context);
		init();
	}

	public RecordPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true); // 抗锯齿
	}

	public void setStatusAndProgress(int status, int progress) {
		this.status = status;
		this.progress = progress;
		invalidate();
	}

	public void setStatus(int status) {
		this.status = status;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Any spec that carries a size (EXACTLY, AT_MOST for wrap-content, or UNSPECIFIED with a
		// size) updates it.
		if (MeasureSpec.getSize(widthMeasureSpec) > 0 && MeasureSpec.getSize(heightMeasureSpec) > 0) {
			// The sizes change only when both measure specs are above zero, so earlier values
			// survive a zero-size pass.
			mWidth = MeasureSpec.getSize(widthMeasureSpec);
			mHeight = MeasureSpec.getSize(heightMeasureSpec);

			// For a width of 300, the ring stroke is 12, the icon side is 100 and the text size is
			// 100.
			mCircleWidth = mWidth / 25;
			mPlayingWidth = mWidth / 3;
		}
		// Recomputed on every pass, even when mWidth kept an older value.
		textSize = mWidth / 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Built only on the first draw and never recomputed, so a later size or padding change
		// does not move the ring. The half-stroke plus 2 inset keeps the stroke inside the view:
		// for 300 × 300 with no padding, the ring spans 8 to 292.
		if (mCircleRect == null) {
			mCircleRect = new RectF(getPaddingLeft() + mCircleWidth / 2 + 2, getPaddingTop() + mCircleWidth / 2 + 2, mWidth - getPaddingRight() - mCircleWidth / 2 - 2,
					mHeight - getPaddingBottom() - mCircleWidth / 2 - 2);
		}
		// A square of side mPlayingWidth centred in the view; for 300 × 300 it spans 100 to 200.
		if (mPlayingRect == null) {
			mPlayingRect = new Rect(mWidth / 2 - mPlayingWidth / 2, mHeight / 2 - mPlayingWidth / 2, mWidth / 2 + mPlayingWidth / 2, mHeight / 2 + mPlayingWidth / 2);
		}

		mPaint.setStyle(Paint.Style.STROKE); // 设置空心
		mPaint.setStrokeWidth(mCircleWidth); // 设置圆环的宽度

		switch (status) {
		case STATUS_UNLOAD:
			mPaint.setColor(color_unload); // 设置圆环的颜色
			// A start angle of -90 begins the ring at the top, and 360 draws the full circle.
			canvas.drawArc(mCircleRect, -90, 360, false, mPaint);

			// Decoded and scaled once, then reused. The later scaling in drawBitmap to the
			// same-sized rectangle has nothing more to do.
			if (mUnLoadBitmap == null) {
				mUnLoadBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_unload);
				mUnLoadBitmap = Bitmap.createScaledBitmap(mUnLoadBitmap, mPlayingWidth, mPlayingWidth, true);
			}
			canvas.drawBitmap(mUnLoadBitmap, null, mPlayingRect, mPaint);
			break;
		case STATUS_LOADING: // 加载中显示圆形进度
			mPaint.setColor(color_backgroud); // 设置圆环的颜色
			canvas.drawArc(mCircleRect, -90, 360, false, mPaint);

			mPaint.setColor(color_loaded);
			if (progress != 0) {
				// With progress 0 no arc is drawn, so only the background ring shows.
				canvas.drawArc(mCircleRect, -90, progress * 3.6f, false, mPaint);
			}
			mPaint.setTextSize(textSize);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(color_loaded);

			String progress_text = progress + "%";
			// This local value is the measured text width, not the font size, and it hides the
			// field of the same name.
			float textSize = mPaint.measureText(progress_text); // 测量字符串占用的宽度
			// Centres the text horizontally, and puts the baseline half the font size below the
			// centre to roughly centre it vertically.
			canvas.drawText(progress_text, mWidth / 2 - textSize / 2, mHeight / 2 + mPaint.getTextSize() / 2, mPaint); // 画出进度百分比
			break;
		case STATUS_LOADED:
			mPaint.setColor(color_loaded); // 设置圆环的颜色
			canvas.drawArc(mCircleRect, -90, 360, false, mPaint);

			if (mPlayBitmap == null) {
				mPlayBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_play);
				mPlayBitmap = Bitmap.createScaledBitmap(mPlayBitmap, mPlayingWidth, mPlayingWidth, true);
			}
			canvas.drawBitmap(mPlayBitmap, null, mPlayingRect, mPaint);
			break;
		case STATUS_PLAYING:
		// Pause shares the progress ring with playing and differs only in the icon, a play icon
		// instead of the playing icon.
		case STATUS_PAUSE:
			mPaint.setColor(color_backgroud); // 设置圆环的颜色
			canvas.drawArc(mCircleRect, -90, 360, false, mPaint);

			mPaint.setColor(color_loaded);
			if (progress != 0) {
				canvas.drawArc(mCircleRect, -90, progress * 3.6f, false, mPaint);
			}

			if (status == STATUS_PLAYING) {
				if (mPlayingBitmap == null) {
					mPlayingBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_playing);
					mPlayingBitmap = Bitmap.createScaledBitmap(mPlayingBitmap, mPlayingWidth, mPlayingWidth, true);
				}
				canvas.drawBitmap(mPlayingBitmap, null, mPlayingRect, mPaint);
			} else
			// STATUS_PAUSE
			{
				if (mPlayBitmap == null) {
					mPlayBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_play);
					mPlayBitmap = Bitmap.createScaledBitmap(mPlayBitmap, mPlayingWidth, mPlayingWidth, true);
				}
				canvas.drawBitmap(mPlayBitmap, null, mPlayingRect, mPaint);
			}
			break;
		}
	}
}
