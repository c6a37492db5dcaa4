/*
 * Base adapter that keeps the caller's list and a parallel list of wrappers sorted by the
 * uppercase first letter of each item's pinyin name, with '#' for anything else. setItems() builds
 * the sorted list. getItem(), the section methods and the header helpers all index into it, so
 * positions refer to sorted order. getCount() reads the caller's list, which has the same size.
 * Subclasses supply getName() and call shouldIndexShow() or setIndex() when binding rows.
 */
package com.elvania.crm.widget.sortlist;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public abstract class SortAdapter<T> extends BaseAdapter implements SectionIndexer {

    protected List<T>           items;

    protected List<SortModel<T>> modelItems;

    public void setItems(List<T> mValues) {
        items = mValues;
        modelItems = changeToSortModel(mValues);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return (modelItems != null && position > -1 && modelItems.size() > position) ? modelItems
                .get(position).getItem() : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替
     */
    private List<SortModel<T>> changeToSortModel(List<T> objects) {
        // A null list leaves modelItems null, which getItem() and getSectionForPosition() handle,
        // while shouldIndexShow() and setIndex() expect it to be set.
        if (objects == null) {
            return null;
        }
        List<SortModel<T>> sortList = new ArrayList<SortModel<T>>();

        for (int i = 0; i < objects.size(); i++) {
            String name = getName(objects.get(i));
            String sortString = getPinYin(name);
            // 正则表达式，判断首字母是否是英文字母
            if (!Pattern.compile("[A-Z]").matcher(sortString).matches()) {
                sortString = "#";
            }
            SortModel<T> sortMode = new SortModel<T>();
            sortMode.setItem(objects.get(i));
            sortMode.setSortLetters(sortString);
            sortList.add(sortMode);
        }
        Collections.sort(sortList, new PinyinComparator());
        // Starting at 0, which no letter or '#' equals, makes the first sorted item a group start;
        // after that, an item starts a group whenever its letter differs from the previous one.
        char firstWord = 0;
        for (int i = 0; i < sortList.size(); i++) {
            SortModel<T> sortModel = sortList.get(i);

            if (sortModel.getSortLetters().charAt(0) == firstWord) {
                sortModel.setFirstItem(false);
            }
            else {
                sortModel.setFirstItem(true);
            }
            firstWord = sortModel.getSortLetters().charAt(0);
        }
        return sortList;
    }

    @SuppressLint("DefaultLocale")
    protected String getPinYin(String name) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2: token converted to pinyin
                if (2 == token.type) {
                    sb.append(token.target);
                }
                else {
                    sb.append(token.source);
                }
            }
        }
        String pinyin = sb.toString();
        // Only the first character is kept, uppercased: tokens giving "zhang" yield "Z", and no
        // tokens or an empty result yield "#".
        if(pinyin.length()>0){
            pinyin = pinyin.toUpperCase();
            return pinyin.substring(0, 1);
        }else{
            return "#";
        }
    }

    /**
     * Shows the letter header, and ivMy when given, only on the first item of each letter group,
     * and returns whether it was shown.
     */
    protected boolean shouldIndexShow(TextView sortKey, int position, ImageView ivMy) {
        if (modelItems.get(position).isFirstItem()) {
            sortKey.setVisibility(View.VISIBLE);
            sortKey.setText(modelItems.get(position).getSortLetters());
            if (null != ivMy) {
                ivMy.setVisibility(View.VISIBLE);
            }
            return true;
        }
        else {
            sortKey.setVisibility(View.GONE);
            if (null != ivMy) {
                ivMy.setVisibility(View.GONE);
            }
            return false;
        }
    }

    protected void setIndex(TextView sortKey, int position) {
        SortModel<T> mContent = modelItems.get(position);
        sortKey.setText(modelItems.get(position).getSortLetters());
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A section is the letter's char code, e.g. 'A' gives 65 and '#' gives 35, which is the
        // value getPositionForSection() compares against.
        return modelItems == null ? -1 : modelItems.get(position).getSortLetters().charAt(0);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan returning the first sorted position whose letter equals the given char code,
        // or -1 when no item has it.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = modelItems.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    protected abstract String getName(T item);
}
