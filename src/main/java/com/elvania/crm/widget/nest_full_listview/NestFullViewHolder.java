/*
 * Caches the child views of one row by id, so each findViewById runs once per row, and offers
 * setters that fill them. getView checks the cache and falls back to a search under the row view.
 * Every setter goes through getView and returns the holder, so calls can be chained.
 */
package com.elvania.crm.widget.nest_full_listview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Holds the views of one row of a {@link NestFullListView}, looked up once by id. */
public class NestFullViewHolder {

  /**
   * Keyed by view id. An id with no matching view is stored as null, so it is searched again on
   * the next call.
   */
  private final SparseArray<View> mViews = new SparseArray<View>();
  private final View mConvertView;

  public NestFullViewHolder(View convertView) {
    mConvertView = convertView;
  }

  @SuppressWarnings("unchecked")
  public <V extends View> V getView(int viewId) {
    View view = mViews.get(viewId);
    if (view == null) {
      view = mConvertView.findViewById(viewId);
      mViews.put(viewId, view);
    }
    // Unchecked cast: the caller's target type decides the view class. Example: calling setText
    // with the id of an ImageView fails with ClassCastException.
    return (V) view;
  }

  public NestFullViewHolder setText(int viewId, CharSequence text) {
    TextView tv = getView(viewId);
    tv.setText(text);
    return this;
  }

  public NestFullViewHolder setTextColor(int viewId, int color) {
    TextView tv = getView(viewId);
    tv.setTextColor(color);
    return this;
  }

  public NestFullViewHolder setImageResource(int viewId, int resId) {
    ImageView iv = getView(viewId);
    iv.setImageResource(resId);
    return this;
  }

  public NestFullViewHolder setVisible(int viewId, boolean visible) {
    // GONE rather than INVISIBLE, so a hidden view takes no space in the row.
    getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    return this;
  }

  public NestFullViewHolder setTag(int viewId, Object tag) {
    getView(viewId).setTag(tag);
    return this;
  }

  public NestFullViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
    getView(viewId).setOnClickListener(listener);
    return this;
  }
}
