/*
 * Supplies the pages of an emoticon picker. Each page is a seven-column GridView backed by an
 * EmotionAdapter for that page and type, and tapping a cell edits the bound EditText. Type 0 is
 * the recent page, drawn from the shared static list EmojiUtils.INDEX. The constructor fills that
 * list from SharedPreferences, and the click handler adds to it and saves it when an emoticon is
 * picked from any other type.
 */
package com.elvania.crm.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.sytalin.saas.icrm.R;
import com.netease.notification.Emotion;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmojiUtils;

import java.util.List;

public class EmotionPageAdapter extends BaseAdapter {
    private List<Emotion> items;
    private EditText editText;
    private int emotionSize;
    private final int COLUMS = 7;
    private final int PAGE_COUNT = COLUMS * 2 + COLUMS - 1;
    private Context context;
    private int mType = -1;
    private SharedPreferences sp;
    private Editor editor;

    /**
     * One DEL key-down event, reused for every tap on a delete cell.
     */
    final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

    public EmotionPageAdapter(EditText editText, int type, int emotionSize) {
        items = MainApplication.getInstance().getPreferces().getEmotionsList();
        this.emotionSize = emotionSize;
        mType = type;
        context = MainApplication.getInstance().getContext();
        sp = context.getSharedPreferences("UploadRecord", Activity.MODE_PRIVATE);
        // Saved positions are restored only for type 0. The stored value is a comma-separated list
        // such as 3,7, and each number not already in INDEX is appended, so building several
        // adapters adds no duplicates.
        if (type == 0) {
            String indexs = sp.getString("EmotionIndex", "");
            if (!TextUtils.isEmpty(indexs)) {
                String[] ss = indexs.split(",");
                if (ss != null && ss.length > 0) {
                    for (int i = 0; i < ss.length; i++) {
                        if (!TextUtils.isEmpty(ss[i])) {
                            if (!EmojiUtils.INDEX.contains(Integer.parseInt(ss[i]))) {
                                EmojiUtils.INDEX.add(Integer.parseInt(ss[i]));
                            }
                        }
                    }
                }
            }
        }
        this.editText = editText;
    }

    /**
     * Number of pages needed at 20 emoticons per page, rounded up: 45 emoticons give 3 pages, and
     * an empty list gives 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        switch (mType) {
        case 0:
            count = EmojiUtils.INDEX.size() / PAGE_COUNT;
            if (count * PAGE_COUNT < EmojiUtils.INDEX.size()) {
                count++;
            }
            break;
        case 1:
            count = items.size() / PAGE_COUNT;
            if (count * PAGE_COUNT < items.size()) {
                count++;
            }
            break;
        default:
            count = items.size() / PAGE_COUNT;
            if (count * PAGE_COUNT < items.size()) {
                count++;
            }
            break;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new grid and EmotionAdapter are built on every call, since convertView is not reused. page
     * is final so the click listener can turn a cell position back into an overall index.
     */
    @Override
    public View getView(final int page, View conertView, ViewGroup parent) {
        GridView gv = new GridView(context);
        gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(180)));
        gv.setNumColumns(COLUMS);
        gv.setGravity(Gravity.CENTER);
        gv.setVerticalSpacing(DisplayUtil.dip2px(18));
        gv.setSelector(R.color.white);

        final EmotionAdapter emotionAdapter = new EmotionAdapter(page, mType);
        gv.setAdapter(emotionAdapter);

        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete cell sends a DEL key-down to the EditText and inserts nothing.
                if (position == emotionAdapter.getCount() - 1) {
                    editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                    return;
                }
                // Same mapping as EmotionAdapter.getView: page*20 + cell. For type 0 it then looks
                // up INDEX to find the real position in items.
                position = page * PAGE_COUNT + position;
                if (mType == 0) {
                    position = EmojiUtils.INDEX.get(position);
                }
                // The inserted text is the emoticon's phrase with an ImageSpan over all of it, so
                // the field shows the picture while its text holds the phrase. A size of 0 falls
                // back to the large emoticon dimension, and that value is kept for later taps.
                SpannableString ss = new SpannableString(items.get(position).getPhrase());
                Drawable d = context.getResources().getDrawable(items.get(position).getDrawableId());
                if (emotionSize == 0) {
                    emotionSize = Float.valueOf(context.getResources().getDimension(R.dimen.emotion_size_large)).intValue();
                }
                d.setBounds(0, 0, emotionSize, emotionSize);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The insert happens only while the cursor position plus the phrase length stays
                // under 5000; above that the tap does nothing.
                if (editText.getSelectionStart() + ss.length() < 5000) {
                    editText.getText().insert(editText.getSelectionStart(), ss);
                    // Only picks from non-recent pages are recorded, each at most once. INDEX is
                    // written out in full, for example 3,7, with a trailing comma, which the
                    // constructor's split and empty check allow. commit writes synchronously.
                    if (!EmojiUtils.INDEX.contains(position) && mType != 0) {
                        EmojiUtils.INDEX.add(position);
                        if (editor == null) {
                            editor = sp.edit();
                        }
                        StringBuffer sb = new StringBuffer();
                        for (Integer a : EmojiUtils.INDEX) {
                            sb.append(a);
                            sb.append(",");
                        }
                        editor.putString("EmotionIndex", sb.toString());
                        editor.commit();
                    }
                }
            }
        });
        return gv;
    }

}
