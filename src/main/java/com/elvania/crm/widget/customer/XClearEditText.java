package com.elvania.crm.widget.customer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

/**
 * An EditText with a clear button at its right end, shown while it has focus and text; a tap on
 * the button empties the field. setmClearDrawable(0) removes the button.
 */
public class XClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /** Told of every change of the text. */
    public interface EditTextChanged {
        void onTextChanged(CharSequence s);
    }

    private Drawable mClearDrawable;
    private OnFocusChangeListener outerFocusListener;
    private EditTextChanged textChangedListener;
    private boolean hasFocus;

    public XClearEditText(Context context) {
        this(context, null);
    }

    public XClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public XClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setmClearDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /** The clear button's image; 0 for none. */
    public void setmClearDrawable(int resId) {
        mClearDrawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        if (mClearDrawable != null) {
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    public void setTextChnagedListener(EditTextChanged listener) {
        this.textChangedListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        outerFocusListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int left = getWidth() - getTotalPaddingRight();
            if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
        if (textChangedListener != null) {
            textChangedListener.onTextChanged(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
