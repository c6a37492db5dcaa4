/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties the text when a touch is released on that icon. Focus changes and text changes
 * both recompute the icon's visibility from the stored hasFocus flag and the text length. Each
 * text change is also passed to an optional EditTextChanged callback.
 */
package com.elvania.crm.widget.customer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sytalin.saas.icrm.R;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点它清空内容
 */
public class XClearEditText extends EditText implements View.OnFocusChangeListener {

    /** 文字变化的回调 */
    public interface EditTextChanged {
        void onTextChanged(CharSequence s);
    }

    /**
     * The right drawable from the layout if one is given, otherwise a default icon; null after
     * setmClearDrawable(0), which turns the icon off.
     */
    private Drawable mClearDrawable;

    /**
     * Kept here because onTextChanged needs to know the focus state.
     */
    private boolean hasFocus;

    private EditTextChanged textChangedListener;

    public XClearEditText(Context context) {
        super(context);
        init();
    }

    public XClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.mipmap.common_close);
        }
        // setCompoundDrawables uses the drawable's bounds as they are, so these must be set. The
        // size is 1.2 times the text size, so 20px text gives a 24px icon.
        setBounds(mClearDrawable);
        // Hidden until the field is focused and has text.
        setClearIconVisible(false);
        // The view listens to its own focus. An outside setOnFocusChangeListener call would
        // replace this, and the icon would stop following focus.
        super.setOnFocusChangeListener(this);
    }

    private void setBounds(Drawable d) {
        if (d != null) {
            int size = (int) (getTextSize() * 1.2f);
            d.setBounds(0, 0, size, size);
        }
    }

    /**
     * 换清除图标；0表示不要清除图标
     */
    public void setmClearDrawable(int resId) {
        mClearDrawable = resId == 0 ? null : getResources().getDrawable(resId);
        setBounds(mClearDrawable);
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    public void setTextChnagedListener(EditTextChanged listener) {
        this.textChangedListener = listener;
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Only the right drawable changes; the left, top and bottom ones are kept.
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on a release, and only while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && mClearDrawable != null && getCompoundDrawables()[2] != null) {
            int x = (int) event.getX();
            // The hit zone runs from where the right padding area (icon included) begins to the
            // inner right padding. Example: width 300, total right padding 40 and plain right
            // padding 8 give 260 < x < 292.
            boolean touchable = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
            if (touchable) {
                setText("");
                // Consumed so that EditText does not also handle this release.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(s, start, lengthBefore, lengthAfter);
        // While unfocused, text changes leave the icon as it is.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
        if (textChangedListener != null) {
            textChangedListener.onTextChanged(s);
        }
    }
}
