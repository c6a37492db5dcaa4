/*
 * Fills one page of the emoticon grid with up to 20 emoticons from the stored emoticon list,
 * followed by a delete cell. Type 0 pages read through EmojiUtils.INDEX, which holds positions
 * into that list; other types use the list directly.
 */
package com.elvania.crm.adapter.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.netease.notification.Emotion;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.EmojiUtils;

import java.util.ArrayList;

public class EmotionAdapter extends BaseAdapter {
    private int mPage = 0;
    private ArrayList<Emotion> items;
    private int mType = -1;
    /**
     * With 7 columns a page holds 20 emoticons: three rows of seven, with the last cell of the
     * third row kept for the delete key.
     */
    private final int COLUMS = 7;
    private final int PAGE_COUNT = COLUMS * 2 + COLUMS - 1;

    public EmotionAdapter(int page, int type) {
        items = (ArrayList<Emotion>) (MainApplication.getInstance().getPreferces().getEmotionsList());
        mType = type;
        mPage = page;
    }

    /**
     * A full page has 21 cells, 20 emoticons plus delete. The page total is the emoticon count
     * divided by 20, rounded up, and the last page gets only its remainder plus delete. With 45
     * emoticons there are 3 pages, and page 2 has 45 - 40 + 1 = 6 cells.
     */
    @Override
    public int getCount() {
        switch (mType) {
        case 0:
            int count = EmojiUtils.INDEX.size() / PAGE_COUNT;
            if (count * PAGE_COUNT < EmojiUtils.INDEX.size()) {
                count++;
            }
            if (mPage > count - 2) {
                return EmojiUtils.INDEX.size() - mPage * (COLUMS * 2 + COLUMS - 1) + 1;
            }
            break;
        case 1:
            count = items.size() / PAGE_COUNT;
            if (count * PAGE_COUNT < items.size()) {
                count++;
            }
            if (mPage > count - 2) {
                return items.size() - mPage * (COLUMS * 2 + COLUMS - 1) + 1;
            }
            break;
        default:
            count = items.size() / PAGE_COUNT;
            if (count * PAGE_COUNT < items.size()) {
                count++;
            }
            if (mPage > count - 2) {
                return items.size() - mPage * (COLUMS * 2 + COLUMS - 1) + 1;
            }
            break;
        }
        return PAGE_COUNT + 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View conertView, ViewGroup parent) {
        ImageView imageView;
        if (conertView == null) {
            Context context = MainApplication.getInstance().getContext();
            imageView = new ImageView(context);
            int emotionSize = Float.valueOf(context.getResources().getDimension(R.dimen.emotion_size_large)).intValue();
            imageView.setLayoutParams(new AbsListView.LayoutParams(emotionSize, emotionSize));
        } else {
            imageView = (ImageView) conertView;
        }
        // The last cell is always the delete key. Every other cell maps to the overall index
        // page*20 + position, so cell 3 on page 1 is entry 23.
        if (position == getCount() - 1) {
            imageView.setImageResource(R.mipmap.smiley_delete);
        } else {
            position = mPage * PAGE_COUNT + position;
            switch (mType) {
            case 0:
                imageView.setImageResource(items.get(EmojiUtils.INDEX.get(position)).getDrawableId());
                break;
            case 1:
                imageView.setImageResource(items.get(position).getDrawableId());
                break;
            default:
                imageView.setImageResource(items.get(position).getDrawableId());
                break;
            }
        }
        return imageView;
    }
}
