/*
 * Shows a grid of emoticons followed by one delete cell, and edits the EditText passed to
 * initEmotionUI. initEmotionUI loads the emoticon list from the application's preferences,
 * rebuilds the grid, and must be called before the panel shows anything. A tap on an emoticon
 * inserts the text EmojiUtils.getExpressionString builds from its phrase at the cursor. A tap on
 * the last cell sends a Delete key press to the EditText, so it removes whatever that key would
 * remove.
 */
package com.elvania.crm.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.EmojiUtils;
import com.netease.notification.Emotion;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：表情网格，最后一格是删除；点表情把它插入到输入框的光标处（以图片显示）
 */
public class XEmojiView extends LinearLayout {

    /**
     * Seven cells per row.
     */
    private static final int COLUMNS = 7;

    private EditText editText;

    /**
     * Pixel size handed to EmojiUtils for each inserted emoticon.
     */
    private int emotionSize;

    /**
     * Kept in grid order: cell i shows emotions.get(i), and the cell at emotions.size() is the
     * delete cell.
     */
    private final List<Emotion> emotions = new ArrayList<Emotion>();

    public XEmojiView(Context context) {
        super(context);
    }

    public XEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initEmotionUI(EditText editText) {
        // Uses a default size of 20dp in pixels.
        initEmotionUI(editText, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics()));
    }

    /**
     * @param emotionSize 表情在输入框里的大小（像素）
     */
    public void initEmotionUI(EditText editText, int emotionSize) {
        this.editText = editText;
        this.emotionSize = emotionSize;
        // Cleared before refilling so that repeated calls do not duplicate entries.
        emotions.clear();
        List<Emotion> all = MainApplication.getInstance().getPreferces().getEmotionsList();
        // A null list leaves a grid holding only the delete cell.
        if (all != null) {
            emotions.addAll(all);
        }
        // Drops any grid built by an earlier call.
        removeAllViews();
        setOrientation(VERTICAL);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new EmotionAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with 21 emoticons, cells 0 to 20 insert and cell 21 deletes.
                if (position == emotions.size()) {
                    deleteOne();
                } else {
                    insert(emotions.get(position));
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void insert(Emotion emotion) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        // getSelectionStart gives -1 when the field has no cursor; that case inserts at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        text.insert(start, EmojiUtils.getExpressionString(emotion.getPhrase(), emotionSize));
    }

    private void deleteOne() {
        if (editText != null) {
            // A down and an up together act like one real Delete key press at the cursor.
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    }

    private class EmotionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One more than the emoticon count, for the delete cell.
            return emotions.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no item.
            return position < emotions.size() ? emotions.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused; anything else is replaced with a new one.
            ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            // Each cell is 40dp tall and spans its column width.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            iv.setLayoutParams(new AbsListViewParams(size));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (position < emotions.size()) {
                iv.setImageResource(emotions.get(position).getDrawableId());
            } else {
                iv.setImageResource(android.R.drawable.ic_input_delete);
            }
            return iv;
        }
    }

    /**
     * A GridView's cells need AbsListView layout params, with the width matching the column.
     */
    private static class AbsListViewParams extends android.widget.AbsListView.LayoutParams {
        AbsListViewParams(int height) {
            super(android.widget.AbsListView.LayoutParams.MATCH_PARENT, height);
        }
    }
}
