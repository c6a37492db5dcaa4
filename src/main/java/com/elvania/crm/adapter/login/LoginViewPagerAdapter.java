package com.elvania.crm.adapter.login;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvania.crm.fragment.login.BaseLoginFragment;

import java.util.List;

/**
 * Pages of the login screen. The host reorders the shared fragment list (Collections.swap) and
 * then calls notifyDataSetChanged, so each fragment keeps its own item id and reports its new
 * position.
 */
public class LoginViewPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private List<BaseLoginFragment> fragments;

    public LoginViewPagerAdapter(Context context, FragmentManager fm, List<BaseLoginFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * The id follows the fragment, not the page, so a swapped fragment is found again under its
     * own tag.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
