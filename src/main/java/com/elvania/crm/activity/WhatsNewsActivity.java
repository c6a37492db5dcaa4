/*
 * Shows a four-page introduction in a ViewPager. Each page is an inflated layout whose image is a
 * bitmap decoded in onCreate and recycled in onDestroy. A page listener switches the four
 * indicator dots as the user swipes. The start button on the last page stores the installed
 * version code under "APP_VERSION_CODE", then opens PreLoginActivity with operation 1 and
 * finishes.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.adapter.WhatsNewsAdapter;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;

public class WhatsNewsActivity extends FragmentActivity {
    private ViewPager mViewPager;
    /**
     * Indicator dots, switched between the enabled and disabled icons by MyOnPageChangeListener.
     */
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ImageView mPage4;
    /**
     * Held as fields so that onDestroy can recycle them once the pages are gone.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title removal has to be requested before setContentView, which is why it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayUtil.translucentStatus(this, null);
        setContentView(R.layout.whats_news_main);
        // Registers this screen in the application's activity list.
        MainApplication.getInstance().addActivity(this);
        mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);
        mPage4 = (ImageView) findViewById(R.id.page4);

        View page1 = View.inflate(getApplicationContext(), R.layout.whats_news_page_one, null);
        View page2 = View.inflate(getApplicationContext(), R.layout.whats_news_page_two, null);
        View page3 = View.inflate(getApplicationContext(), R.layout.whats_news_page_three, null);
        View page4 = View.inflate(getApplicationContext(), R.layout.whats_news_page_four, null);

        // Each page image is decoded through ImageUtil and set into the ImageView of its page
        // below.
        bitmap1 = ImageUtil.readBitmap(R.mipmap.whats_news_page1);
        bitmap2 = ImageUtil.readBitmap(R.mipmap.whats_news_page2);
        bitmap3 = ImageUtil.readBitmap(R.mipmap.whats_news_page3);
        bitmap4 = ImageUtil.readBitmap(R.mipmap.whats_news_page4);

        ImageView iv_news_page1 = (ImageView) page1.findViewById(R.id.iv_news_page1);
        ImageView iv_news_page2 = (ImageView) page2.findViewById(R.id.iv_news_page2);
        ImageView iv_news_page3 = (ImageView) page3.findViewById(R.id.iv_news_page3);
        ImageView iv_news_page4 = (ImageView) page4.findViewById(R.id.iv_news_page4);

        iv_news_page1.setImageBitmap(bitmap1);
        iv_news_page2.setImageBitmap(bitmap2);
        iv_news_page3.setImageBitmap(bitmap3);
        iv_news_page4.setImageBitmap(bitmap4);

        // Only page four has the start button, so the user reaches login by swiping to the end.
        page4.findViewById(R.id.btn_whats_news_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PackageInfo packageInfo = MainApplication.getInstance().getPackageInfo();
                // If the package info is unavailable, no version is stored, but the user still
                // moves on to login.
                if (packageInfo != null) {
                    MainApplication.getInstance().getPreferces().put("APP_VERSION_CODE", String.valueOf(packageInfo.versionCode));
                }
                Intent intent = new Intent(WhatsNewsActivity.this, PreLoginActivity.class);
                intent.putExtra("operation", 1);
                // With CLEAR_TOP, any activities above an existing PreLoginActivity in the task
                // are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The list order fixes pager positions 0 to 3, which onPageSelected maps to mPage1 to
        // mPage4.
        ArrayList<View> list = new ArrayList<View>();
        list.add(page1);
        list.add(page2);
        list.add(page3);
        list.add(page4);
        WhatsNewsAdapter adapter = new WhatsNewsAdapter(list);
        mViewPager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The isRecycled check and the nulling make a second pass harmless, and all bitmaps are
        // released before super.onDestroy.
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            bitmap1.recycle();
            bitmap1 = null;
        }

        if (bitmap2 != null && !bitmap2.isRecycled()) {
            bitmap2.recycle();
            bitmap2 = null;
        }

        if (bitmap3 != null && !bitmap3.isRecycled()) {
            bitmap3.recycle();
            bitmap3 = null;
        }

        if (bitmap4 != null && !bitmap4.isRecycled()) {
            bitmap4.recycle();
            bitmap4 = null;
        }
        super.onDestroy();
    }

    private final class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Each case enables the selected dot and disables its direct neighbours, which covers
            // one-page swipes; for example, position 2 enables mPage3 and disables mPage2 and
            // mPage4.
            switch (arg0) {
                case 0:
                    mPage1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_enable));
                    mPage2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_disable));
                    break;
                case 1:
                    mPage2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_enable));
                    mPage1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_disable));
                    mPage3.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_disable));
                    break;
                case 2:
                    mPage3.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_enable));
                    mPage2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_disable));
                    mPage4.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_disable));
                    break;
                case 3:
                    mPage4.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_enable));
                    mPage3.setImageDrawable(getResources().getDrawable(R.mipmap.icon_page_disable));
                    break;
            }
        }

    }
}
