/*
 * A search bar that takes typed or spoken keywords and passes them to a SearchResult listener.
 * init must run once the child views exist, because it looks them up and wires the keyboard,
 * button and text listeners. The text watcher reports every edit through onEditTextChanged. The
 * keyboard search key and each speech result report a finished search through onSearchResult. The
 * isSpeechSeach flag is set only while recognized text is being inserted, so speech edits skip
 * onEditTextChanged.
 */
package com.elvania.crm.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;

/**
 * Receives button clicks and speech recognition callbacks itself; mContext stays null until init.
 */
public class SpeechSearchLayout extends LinearLayout implements View.OnClickListener, FlyTekSpeechUtil.FlyTekRecordListener {
    private Context mContext;
    private EditText xSearch;
    private ImageView btnCacel, btnMicrophone, btnClear;
    private String searchText;
    private SearchResult searchResultListener;
    /**
     * Holds the trimmed field text from the latest edit.
     */
    String keyword = "";
    private boolean isSpeechSeach;
    /**
     * Created on the first microphone tap and reused on later taps.
     */
    private FlyTekSpeechUtil speechUtil;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpeechSearchLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SpeechSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpeechSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeechSearchLayout(Context context) {
        super(context);
    }

    /**
     * None of the constructors look up views, so every view field is null until this runs, and
     * methods such as setEdHint do nothing before it.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
        findView();
        setListener();
    }

    private void findView() {
        xSearch = (EditText) findViewById(R.id.et_keywords);
        btnCacel = (ImageView) findViewById(R.id.btn_back);
        btnClear = (ImageView) findViewById(R.id.btn_clear);
        btnMicrophone = (ImageView) findViewById(R.id.btn_microphone);
    }

    private void setListener() {
        // The keyboard shows a search key. The editor listener below tests for the same value.
        xSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        xSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Whitespace-only input counts as empty: it shows a toast and returns false,
                    // so the search key event is not consumed.
                    String name = xSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        searchText = TextUtils.isEmpty(name) ? "" : name;
                        // A non-empty query consumes the key even when no listener is set, but the
                        // keyboard is hidden only when a listener receives the search.
                        if (StringUtils.hasLength(searchText) && searchResultListener != null) {
                            ViewHelper.hideKeyboard(xSearch);
                            searchResultListener.onSearchResult(searchText);
                        }
                        return true;
                    } else {
                        Utils.showToast(R.string.input_search_keyword);
                        return false;
                    }
                }
                return false;
            }
        });

        btnCacel.setOnClickListener(this);
        btnMicrophone.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        xSearch.addTextChangedListener(new OnKeywordsChangeListener());
    }

    /**
     * Inserts the recognized text at the cursor and then reports the whole field as a search; for
     * example, "ab" with the cursor at 1 plus "x" becomes "axb". isLast is not checked, so every
     * result chunk triggers its own search.
     */
    public void onResult(String text, RecognizerResult results, boolean isLast) {
        int pos = xSearch.getSelectionStart();
        isSpeechSeach = true;
        Editable editable = xSearch.getEditableText();
        // A negative position means there is no selection, and a position at or past the end is
        // the same as appending.
        if (pos < 0 || pos >= editable.length()) {
            editable.append(text);
        } else {
            editable.insert(pos, text);
        }
        searchText = xSearch.getText().toString();
        if (StringUtils.hasLength(searchText)) {
            if (null != searchResultListener)
                searchResultListener.onSearchResult(searchText);
        }
        // Reset only after the insert, because the insert notifies the text watcher synchronously.
        isSpeechSeach = false;
    }

    public void onError(SpeechError error) {
    }

    public void onInitError(int code) {}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                // The cast requires init to have been given an Activity context.
                ViewHelper.hideKeyboard(xSearch);
                ((Activity) mContext).finish();
                break;
            case R.id.btn_clear:
                // Clearing fires the watcher with an empty keyword, which swaps the clear button
                // back to the microphone and reports "" to the listener.
                xSearch.setText(null);
                break;
            case R.id.btn_microphone:
                if (speechUtil == null) {
                    speechUtil = new FlyTekSpeechUtil(mContext);
                }
                // The engine is initialized on every tap and its parameters are set before
                // startSpeech. Results come back to onResult on this layout.
                speechUtil.initFlyTechEngin();
                speechUtil.setParameter("vad_eos", "2000");
                speechUtil.setParameter("asr_ptt", "0");
                speechUtil.startSpeech(SpeechSearchLayout.this);
                break;
            default:
                break;
        }

    }

    public void setSearchResultListener(SearchResult resultListener) {
        searchResultListener = resultListener;
    }

    public void setEdHint(String hint) {
        if (xSearch != null) {
            xSearch.setHint(hint);
        }
    }

    private class OnKeywordsChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            keyword = s.toString().trim();
            // Clear and microphone buttons are never shown together; trimmed-empty text shows the
            // microphone.
            if (keyword.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);
                btnMicrophone.setVisibility(View.GONE);
            } else {
                btnClear.setVisibility(View.GONE);
                btnMicrophone.setVisibility(VISIBLE);
            }
            if (searchResultListener != null && !isSpeechSeach) {
                searchResultListener.onEditTextChanged(keyword);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Implemented by the host to receive committed searches and live edits.
     */
    public interface SearchResult {
        void onSearchResult(String value);

        void onEditTextChanged(String search);
    }

    public void hideKeyboard() {
        ViewHelper.hideKeyboard(xSearch);
    }


}
