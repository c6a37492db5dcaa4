package com.elvania.crm.activity.im;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.storage.MainApplication;

import java.util.List;

/**
 * Full-screen pager over chat images. The intent extras "image_urls", "smallImgUrls",
 * "image_index" and "show_indicator" set the pages, the thumbnails, the start page and whether the
 * "n of total" indicator is visible. Each page is an ImageDetailFragment. The activity also holds
 * a SearchDataSetHolder and exposes it through SearchDataSetAccessible, so a page's
 * onActivityResult can read the employees picked for forwarding. It registers with MainApplication
 * on create and unregisters on destroy.
 */
public class ImagePagerViewActivity extends FragmentActivity implements SearchDataSetAccessible<Employee> {
	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();
	private TextView indicator;

	private ImageHackyViewPager mPager;
	private int pagerPosition;
	private boolean showIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.im_image_detail_pager);
		// Defaults to the first page. A saved "state_position" overrides this value later in
		// onCreate.
		pagerPosition = getIntent().getIntExtra("image_index", 0);
		String[] smallImgUrls = getIntent().getStringArrayExtra("smallImgUrls");
		String[] fileList = getIntent().getStringArrayExtra("image_urls");
		showIndicator = getIntent().getBooleanExtra("show_indicator", false);
		mPager = (ImageHackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), smallImgUrls, fileList);
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);

		// The first indicator text always uses 1, whatever the start page. Each later page change
		// rewrites it with the index plus one.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		indicator.setVisibility(showIndicator ? View.VISIBLE : View.INVISIBLE);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);

			}
		});
		// After recreation, the page saved in onSaveInstanceState wins over the intent's
		// image_index.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt("state_position");
		}

		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("state_position", mPager.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.scale_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters with the same class name and hashCode that identify this instance.
		MainApplication.getInstance().removeActivity(this.getClass().getName(), hashCode());
	}

	/**
	 * One fragment per full-image URL. The state adapter can destroy off-screen fragments and
	 * rebuild them through getItem.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] smallImgUrls;
		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] smallImgUrls, String[] fileList) {
			super(fm);
			this.smallImgUrls = smallImgUrls;
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A missing "image_urls" extra gives zero pages.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Thumbnails are optional per page. With 3 full URLs and 2 thumbnails, page 2 gets a
			// null thumbnail. With no thumbnail array, every page gets null.
			String smallImg = smallImgUrls != null && smallImgUrls.length > position ? smallImgUrls[position] : null;
			return ImageDetailFragment.newInstance(smallImg, fileList[position], position);
		}

	}

	@Override
	public List<Employee> getFilterDataSet() {
		return searchDataSetHolder.getFilterDataSet();
	}

	@Override
	public void setFilterDataSet(List<Employee> dataSet) {
		searchDataSetHolder.setFilterDataSet(dataSet);
	}

	@Override
	public List<Employee> getSelectedDataSet() {
		return searchDataSetHolder.getSelectedDataSet();
	}

	@Override
	public void setSelectedDataSet(List<Employee> dataSet) {
		searchDataSetHolder.setSelectedDataSet(dataSet);
	}

	@Override
	public void clear() {
		searchDataSetHolder.clear();
	}
}
