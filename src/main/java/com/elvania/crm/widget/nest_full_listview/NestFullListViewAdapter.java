package com.elvania.crm.widget.nest_full_listview;

import java.util.List;

/** Binds the items of a {@link NestFullListView}: one row of the given layout per item. */
public abstract class NestFullListViewAdapter<T> {

  private final int mItemLayoutId;
  private List<T> mDatas;

  public NestFullListViewAdapter(int itemLayoutId, List<T> datas) {
    mItemLayoutId = itemLayoutId;
    mDatas = datas;
  }

  public abstract void onBind(int index, T item, NestFullViewHolder holder);

  public int getItemLayoutId() {
    return mItemLayoutId;
  }

  public List<T> getDatas() {
    return mDatas;
  }
}
