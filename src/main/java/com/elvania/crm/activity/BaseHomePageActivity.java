/*
 * Base for home-style screens that have a header above a tabbed ViewPager of fragments and a
 * right-hand drawer menu split into top and bottom lists. Subclasses supply the views, titles,
 * fragments and menu items; findView and setListener pick them up, and showContent sets up the
 * pager and rebuilds both menu adapters. Each fragment is stored as an IScrollList by page index.
 * As the current page scrolls, onScroll and onHeaderScroll move the header up with it, by
 * translation or, below API 11, by laying it out again. A page change resets the scroll of the
 * page being left, puts the header back at the top and calls changPage.
 */
package com.elvania.crm.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.collection.SparseArrayCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;
import com.elvania.crm.adapter.customer.RightMenuListAdapter;
import com.elvania.crm.adapter.customer.RightMenuListAdapter.RightMenuListItem;
import com.elvania.crm.adapter.task.MyFragmentPageAdapter;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.NoScrollViewPager;
import com.elvania.crm.widget.SlidingTabIndicator;

import java.util.Arrays;
import java.util.List;

public abstract class BaseHomePageActivity extends CommonActivity implements
		ScrollTabHolder, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	/**
	 * True below API 11, where view translation is unavailable, so header moves post a layout()
	 * call instead of using ViewHelper.setTranslationY.
	 */
	public static final boolean NEED_RELAYOUT = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

	private View header;
	private SlidingTabIndicator mIndicator;
	private ViewPager viewPager;
	private DrawerLayout drawerLayout;
	private View rightMenu;
	private ListView menuListTop;
	private List<RightMenuListItem> menuItemsTop;	
	private RightMenuListAdapter menuAdapterTop;
	private ListView menuListBottom;
	private List<RightMenuListItem> menuItemsBottom;	
	private RightMenuListAdapter menuAdapterBottom;
	private List<Fragment> fragments;
	private MyFragmentPageAdapter mAdapter;
	/**
	 * Maps each page index to the fragment at that index, filled in showContent. Every fragment
	 * from getFragments has to implement IScrollList, or the cast there throws.
	 */
	private SparseArrayCompat<IScrollList> lists = new SparseArrayCompat<IScrollList>();
	/**
	 * Index of the page shown; onPageSelected updates it after resetting the list of the old page.
	 */
	private int currentItem = 0;

	/**
	 * Header offset last reported by the current page through onHeaderScroll. getScrollY also adds
	 * it when the list's first item is at position 0.
	 */
	private int headerScrollSize = 0;
	/**
	 * headerHeight and headerTranslationDis stay 0 until getHeaderHeight is called.
	 */
	private int headerHeight;
	private int headerTranslationDis;
	/**
	 * Current vertical header offset: 0 at rest and negative when the header has moved up.
	 */
	private int headerTop = 0;
	/**
	 * Set on a page change, so the next onScroll with no header offset only clears the flag and
	 * leaves the header where resetHeaderLocation put it.
	 */
	private boolean reLocation;
	
	public String moduel;

	/**
	 * 由子类实现，寻找对应的View
	 * 
	 * @return
	 */
	protected abstract View findHeadView();

	/**
	 * 由子类实现，寻找对应的View
	 * 
	 * @return
	 */
	protected abstract SlidingTabIndicator findTabIndicator();

	/**
	 * 由子类实现，寻找对应的View
	 * 
	 * @return
	 */
	protected abstract ViewPager findViewPager();
	
	protected abstract DrawerLayout findDrawerLayout();

	protected abstract View findRightMenu();

	protected abstract ListView findRightMenuListTop();
	
	protected abstract ListView findRightMenuListBottom();

	/**
	 * 由子类实现，返回子类对应的数据
	 * 
	 * @return
	 */
	protected abstract String[] getTitles();

	/**
	 * 
	 * 由子类实现，返回对应的Fragment列表
	 * 
	 * @return
	 */
	protected abstract List<Fragment> getFragments();

	protected abstract List<RightMenuListItem> getMenuItemsTop();
	
	protected abstract List<RightMenuListItem> getMenuItemsBottom();
	
	/**
	 * Receives the item from whichever menu list was tapped; onItemClick picks the adapter.
	 */
	protected abstract void onMenuItemClick(RightMenuListItem item, AdapterView<?> parent, long id);

	@Override
	protected void findView() {
		super.findView();
		header = findHeadView();
		mIndicator = findTabIndicator();
		viewPager = findViewPager();
		if (viewPager instanceof NoScrollViewPager) {
			((NoScrollViewPager) viewPager).setNoScroll(true);
		}
		drawerLayout = findDrawerLayout();
		rightMenu = findRightMenu();
		menuListTop = findRightMenuListTop();
		menuListBottom = findRightMenuListBottom();
	}

	@Override
	protected void setListener() {
		super.setListener();
		if (null != menuListTop)
			menuListTop.setOnItemClickListener(this);
		if (null != menuListBottom)
			menuListBottom.setOnItemClickListener(this);
	}

	protected void showContent() {
		// The pager setup runs only while fragments is null, so normally just once. The menu
		// adapters below are rebuilt from fresh item lists on every call.
		if (fragments == null) {
			fragments = getFragments();
			mAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments,
					Arrays.asList(getTitles()));
			viewPager.setAdapter(mAdapter);
			mIndicator.setViewPager(viewPager);
			mIndicator.setOnPageChangeListener(this);
			if (fragments != null) {
				for (int i = 0; i < fragments.size(); i++) {
					lists.put(i, (IScrollList) fragments.get(i));
				}
			}
		}
		
		menuItemsTop = getMenuItemsTop();
		menuAdapterTop = new RightMenuListAdapter(this, menuItemsTop);
		menuAdapterTop.setMenuListType(0);
		if (null != menuListTop) menuListTop.setAdapter(menuAdapterTop);
		
		menuItemsBottom = getMenuItemsBottom();
		menuAdapterBottom = new RightMenuListAdapter(this, menuItemsBottom);
		menuAdapterBottom.setMenuListType(1);
		if (null != menuListBottom) menuListBottom.setAdapter(menuAdapterBottom);
	}

	protected DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	protected void showDrawerLayout() {
		// Opens the drawer only when both views exist and the drawer is not already open.
		if (null != drawerLayout && null != rightMenu && !drawerLayout.isDrawerOpen(rightMenu)) {
			drawerLayout.openDrawer(rightMenu);
		}
	}


	/**
	 * Returns true only when it actually closed the drawer, so onBackPressed uses the first back
	 * press to close the menu.
	 */
	protected boolean closeDrawerLayout() {
		if (null != drawerLayout && null != rightMenu && drawerLayout.isDrawerOpen(rightMenu)) {
			drawerLayout.closeDrawer(rightMenu);
			return true;
		}
		return false;
	}

	@Override
    public void onBackPressed() {
    	// Any exception from the back handling is printed and swallowed instead of ending the
    	// activity.
    	try {
    		if (!closeDrawerLayout()) {
        		super.onBackPressed();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	
	private void resetHeaderLocation() {
		headerTop = 0;

		if (NEED_RELAYOUT) {
			header.post(new Runnable() {
				@Override
				public void run() {
					BaseHomePageActivity.this.header.layout(0, headerTop,
							BaseHomePageActivity.this.header.getWidth(), headerTop
									+ BaseHomePageActivity.this.header.getHeight());
				}
			});
		} else {
			if (null != header) {
				ViewHelper.setTranslationY(header, headerTop);				
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int pagePosition) {
		// Scroll events from any page other than the current one are ignored, so a hidden list
		// cannot move the header.
		if (viewPager.getCurrentItem() != pagePosition) {// 如果Fragment不包含在下面listener中给予响应，则需要先切换格式
			return;
		}

		// 初始化界面
		if (headerScrollSize == 0 && reLocation) {// 位移没有，但是reLocation
			reLocation = false;
			if (NEED_RELAYOUT) {
				return;
			} else {
				return;
			}
		}

		// getScrollY gives the list's scroll distance; negated, it is how far the header moves up.
		// Math.max caps that at headerTranslationDis, which is -133dp once getHeaderHeight has
		// run. A scroll of 50px gives headerTop -50, and any scroll past 133dp gives -133dp.
		int current = -getScrollY(view);
		headerTop = Math.max(current, headerTranslationDis);
		if (NEED_RELAYOUT) {
			header.post(new Runnable() {
				@Override
				public void run() {
					BaseHomePageActivity.this.header.layout(0, headerTop,
							BaseHomePageActivity.this.header.getWidth(), headerTop
									+ BaseHomePageActivity.this.header.getHeight());
				}
			});
		} else {
			ViewHelper.setTranslationY(header, headerTop);
		}
	}

	/**
	 * Estimates the list's total scroll in pixels from its first visible child, assuming every
	 * later row has that child's height. For position 0 it adds headerScrollSize, for position 1
	 * it uses the child's offset alone, and beyond that it adds the skipped rows and headerHeight.
	 * For example, first visible 4, top -10, row height 100 and headerHeight 549 give 10 + 200 +
	 * 549 = 759.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		// With no children yet, the scroll counts as 0.
		if (c == null)
			return 0;
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		// 如果首item在0
		if (firstVisiblePosition == 0) {
			return -top + headerScrollSize;
		} else if (firstVisiblePosition == 1) {
			return -top;
		}
		return -top + (firstVisiblePosition - 2) * c.getHeight() + headerHeight;
	}

	@Override
	public void onHeaderScroll(boolean reset, int headerScrollSize, int pagePosition) {

		if (viewPager.getCurrentItem() != pagePosition) {// 如果Fragment不包含在下面listener中给予响应，则需要先切换格式
			return;
		}
		// Stored for getScrollY and the reLocation check in onScroll; the header then moves up by
		// exactly this amount.
		this.headerScrollSize = headerScrollSize;
		if (NEED_RELAYOUT) {
			header.post(new Runnable() {
				@Override
				public void run() {
					BaseHomePageActivity.this.header.layout(0, -BaseHomePageActivity.this.headerScrollSize,
							BaseHomePageActivity.this.header.getWidth(), -BaseHomePageActivity.this.headerScrollSize
									+ BaseHomePageActivity.this.header.getHeight());
				}
			});
		} else {
			ViewHelper.setTranslationY(header, -headerScrollSize);
		}
	}

	@Override
	public int getHeaderHeight() {
		// Recomputed on every call: the header is 183dp tall and may move up by 133dp, which
		// leaves 50dp visible.
		headerHeight = DisplayUtil.dip2px(183);
		headerTranslationDis = -DisplayUtil.dip2px(133);
		return headerHeight;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// valueAt takes a storage index, which equals the page index here because keys 0 to n-1
		// were put in order. This resets the page being left before currentItem moves to the new
		// page.
		IScrollList list = lists.valueAt(currentItem);
		if (list != null) {
			list.adjustScroll(0);
		}

		reLocation = true;
		currentItem = position;
		// Puts the header back at offset 0 as the new page starts.
		resetHeaderLocation();
		
		countDetailAndDynamic(position);
		changPage(position);
	}
	
	private void countDetailAndDynamic(int position) {
		if(!StringUtils.hasLength(moduel)) {
			return;
		}
		switch(moduel) {
		case "Customer":
			break;
		case "Customer_Highsea":
			break;
		case "Leads":
			break;
		case "Opportunity":
			break;
		}
	}
	
	protected abstract void changPage(int position);

	@Override
	public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
		return super.createPendingResult(requestCode, data, flags);
	}
	
	public RightMenuListAdapter getMenuAdapterTop() {
		return menuAdapterTop;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click from the top list reads its item from menuAdapterTop. Clicks from any other
		// list, or any click when menuListTop is null, read from menuAdapterBottom.
		onMenuItemClick(null != menuListTop && parent.getId() == menuListTop.getId() ? menuAdapterTop.getItem(position) : menuAdapterBottom.getItem(position), parent, id);
	}
	
}
