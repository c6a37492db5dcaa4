package com.elvania.crm.widget.nest_full_listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A vertical list that lays out one row per item, all at full height, so that it can sit inside a
 * scroll view or inside another such list. Rows are bound by a {@link NestFullListViewAdapter}.
 */
public class NestFullListView extends LinearLayout {

  private NestFullListViewAdapter mAdapter;

  public NestFullListView(Context context) {
    this(context, null);
  }

  public NestFullListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void setAdapter(NestFullListViewAdapter adapter) {
    mAdapter = adapter;
    updateUI();
  }

  /** Binds every item of the adapter again, reusing the rows already laid out. */
  @SuppressWarnings("unchecked")
  public void updateUI() {
    if (mAdapter == null) {
      return;
    }
    List datas = mAdapter.getDatas();
    int count = datas == null ? 0 : datas.size();
    while (getChildCount() > count) {
      removeViewAt(getChildCount() - 1);
    }
    for (int i = 0; i < count; i++) {
      View row;
      NestFullViewHolder holder;
      if (i < getChildCount()) {
        row = getChildAt(i);
        holder = (NestFullViewHolder) row.getTag();
      } else {
        row = LayoutInflater.from(getContext()).inflate(mAdapter.getItemLayoutId(), this, false);
        holder = new NestFullViewHolder(row);
        row.setTag(holder);
        addView(row);
      }
      mAdapter.onBind(i, datas.get(i), holder);
    }
  }
}
