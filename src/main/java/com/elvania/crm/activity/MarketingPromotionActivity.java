/*
 * Shows a six-page promotional pager with one indicator dot per page and entry points to login,
 * registration and an experience button. Each page's image is decoded into a Bitmap field in
 * onCreate and recycled in onDestroy. The page listener keeps the dots in step with the current
 * page. The activity adds itself to the application's activity list on creation and removes itself
 * on destruction, and Back asks that list to close every registered activity.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.login.LoginActivity;
import com.elvania.crm.activity.login.RegisterPhoneActivity;
import com.elvania.crm.adapter.WhatsNewsAdapter;
import com.elvania.crm.data.model.InitConfigInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MarketingPromotionActivity extends FragmentActivity {

    private Button experienceBtn, registerBtn;
    private TextView loginTv;
    private ViewPager mViewPager;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ImageView mPage4;
    private ImageView mPage5;
    private ImageView mPage6;
    PrefercesService preferces;

    /**
     * The decoded bitmaps are kept as fields so onDestroy can recycle each one rather than waiting
     * for garbage collection.
     */
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6;

    /**
     * Handle of a pending configuration request. The experience button and onDestroy cancel it and
     * set it to null.
     */
    private RequestResult<InitConfigInfo> iniConfigRequestResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferces = MainApplication.getInstance().getPreferces();
        setContentView(R.layout.marketing_promotion_main);

        // Pairs with the removeActivity call in onDestroy, which identifies this entry by class
        // name and hashCode.
        MainApplication.getInstance().addActivity(this);

        loginTv = (TextView) findViewById(R.id.tv_login);
        experienceBtn = (Button) findViewById(R.id.btn_experience);
        registerBtn = (Button) findViewById(R.id.btn_register_free);
        mViewPager = (ViewPager) findViewById(R.id.marketing_promotion_viewpager);
        // The listener's cases 0 to 5 map to dots mPage1 to mPage6, matching the order the pages
        // are added below.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);
        mPage4 = (ImageView) findViewById(R.id.page4);
        mPage5 = (ImageView) findViewById(R.id.page5);
        mPage6 = (ImageView) findViewById(R.id.page6);

        // Each promotion page is a separate layout inflated with the application context and kept
        // only inside the pager adapter's list.
        View mView1 = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_one, null);
        View mView2 = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_two, null);
        View mView3 = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_three, null);
        View mView4 = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_four, null);
        View mView5 = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_five, null);
        View mView6 = View.inflate(getApplicationContext(), R.layout.marketing_promotion_page_six, null);

        bitmap1 = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page1);
        bitmap2 = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page2);
        bitmap3 = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page3);
        bitmap4 = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page4);
        bitmap5 = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page5);
        bitmap6 = ImageUtil.readBitmap(R.mipmap.marketing_promotion_page6);

        ImageView iv1 = (ImageView) mView1.findViewById(R.id.iv_promotion_page1);
        ImageView iv2 = (ImageView) mView2.findViewById(R.id.iv_promotion_page2);
        ImageView iv3 = (ImageView) mView3.findViewById(R.id.iv_promotion_page3);
        ImageView iv4 = (ImageView) mView4.findViewById(R.id.iv_promotion_page4);
        ImageView iv5 = (ImageView) mView5.findViewById(R.id.iv_promotion_page5);
        ImageView iv6 = (ImageView) mView6.findViewById(R.id.iv_promotion_page6);

        iv1.setImageBitmap(bitmap1);
        iv2.setImageBitmap(bitmap2);
        iv3.setImageBitmap(bitmap3);
        iv4.setImageBitmap(bitmap4);
        iv5.setImageBitmap(bitmap5);
        iv6.setImageBitmap(bitmap6);

        // List order is page order: index 0 is the first page and index 5 the last, which is what
        // MyOnPageChangeListener relies on.
        List<View> mList = new ArrayList<View>();
        mList.add(mView1);
        mList.add(mView2);
        mList.add(mView3);
        mList.add(mView4);
        mList.add(mView5);
        mList.add(mView6);

        WhatsNewsAdapter mAdapter = new WhatsNewsAdapter(mList);
        mViewPager.setAdapter(mAdapter);

        loginTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MarketingPromotionActivity.this, LoginActivity.class);
                // Login clears activities above an existing LoginActivity instance and then
                // finishes this one, so Back from login does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        experienceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels and drops any pending request; with nothing pending the click does
                // nothing.
                if (iniConfigRequestResult != null) {
                    iniConfigRequestResult.cancle();
                    iniConfigRequestResult = null;
                }

            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike login, this screen is not finished, so Back from registration comes back
                // to the promotion pages.
                Intent intent = new Intent(MarketingPromotionActivity.this, RegisterPhoneActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // isRecycled is checked so a bitmap is never recycled twice, and each field is nulled so
        // no later code draws from a recycled bitmap.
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
        if (bitmap5 != null && !bitmap5.isRecycled()) {
            bitmap5.recycle();
            bitmap5 = null;
        }
        if (bitmap6 != null && !bitmap6.isRecycled()) {
            bitmap6.recycle();
            bitmap6 = null;
        }

        // Any request still pending is cancelled before the activity is torn down.
        if (iniConfigRequestResult != null) {
            iniConfigRequestResult.cancle();
            iniConfigRequestResult = null;
        }
        super.onDestroy();
        // Removes the entry added in onCreate after the framework teardown has run.
        MainApplication.getInstance().removeActivity(getClass().getName(), hashCode());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes every activity the application has registered, then the default key
        // handling still runs and returns its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainApplication.getInstance().removeAllActivities();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the newly selected dot and its direct neighbours are redrawn. For example, selecting
     * position 3 lights mPage4 and dims mPage3 and mPage5, and the first and last pages have only
     * one neighbour to dim.
     */
    private final class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
            case 0:
                mPage1.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_enable));
                mPage2.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                break;
            case 1:
                mPage2.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_enable));
                mPage1.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                mPage3.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                break;
            case 2:
                mPage3.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_enable));
                mPage2.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                mPage4.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                break;
            case 3:
                mPage4.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_enable));
                mPage3.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                mPage5.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                break;
            case 4:
                mPage5.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_enable));
                mPage4.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                mPage6.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                break;
            case 5:
                mPage6.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_enable));
                mPage5.setImageDrawable(MarketingPromotionActivity.this.getResources().getDrawable(R.mipmap.icon_page_disable));
                break;
            // Positions outside 0 to 5 leave every dot unchanged.
            default:
                break;
            }
        }

        /**
         * Scroll progress and state changes are ignored; dots change only when a page becomes
         * selected.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
