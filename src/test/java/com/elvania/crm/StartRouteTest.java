package com.elvania.crm;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {

    @Test
    public void explore() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.run(Duration.ofSeconds(4));
            app.follow();
            ViewPager pager = app.current().findViewById(R.id.guide_page_promotion_viewpager);
            pager.setCurrentItem(2, false);
            app.run(Duration.ofMillis(500));
            app.current().findViewById(R.id.btn_promotion_page4_login).performClick();
            app.follow();
            app.run(Duration.ofSeconds(2));
            app.print();
            System.out.println("[views] " + app.current().getWindow().getDecorView());
        }
    }
}
