package com.elvania.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.storage.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher's routing: a first start goes to the guide, a later one without a login to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private Intent launch() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() {
        Intent first = launch();
        assertEquals(GuidePageActivity.class.getName(), first.getComponent().getClassName());

        MainApplication.getInstance().getPreferces().putBoolean("pref_is_not_first_install_and_first_start", true);
        Intent next = launch();
        assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("operation", -1));
    }
}
