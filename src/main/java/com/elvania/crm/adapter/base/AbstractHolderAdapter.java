/*
 * Supplies a view-holder form of getView: a fresh row is inflated from the subclass's layout and
 * gets a holder from buildHolder, stored in its tag, while a recycled row reuses that tag's holder
 * before bindViewDatas fills it.
 */
package com.elvania.crm.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractHolderAdapter<T> extends AbstractAdapter<T> {

	public AbstractHolderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View view = null;
		Object holder = null;
		if (convertView == null) {
			view = mInflater.inflate(getLayoutResId(), null);
			holder = buildHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = view.getTag();
		}
		// Because recycled rows keep their holder and views, bindViewDatas must reset everything
		// it may have set for a previous item.
		bindViewDatas(holder, items.get(position), position);
		return view;
	}

	public abstract void bindViewDatas(Object holder, T item, int position);

	public abstract Object buildHolder(View holderView);

	public abstract int getLayoutResId();
}
