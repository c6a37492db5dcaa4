/*
 * Checks MainApplication's activity registry with Robolectric activities: adding, looking up by
 * class name and hash code, removing one, and removing all. Every step runs on one instance in
 * order, so each assertion depends on the state the earlier calls left behind.
 */
package com.elvania.crm.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The application's activity registry: StartActivity skips its splash for a registered instance,
 * screens close others through it, and every logout finishes all that it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void registryKeepsEachInstanceOnceAndFinishesWhatItRemoves() {
        MainApplication app = new MainApplication();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        String name = Activity.class.getName();

        app.addActivity(first);
        // The same instance is added twice; the single removeActivity below must still leave it
        // absent, so duplicates must not become a second entry.
        app.addActivity(first);
        app.addActivity(second);
        assertTrue(app.containsActivity(first));
        assertSame(second, app.getActivity(name, second.hashCode()));

        // Both activities share one class name, so only the hash code tells them apart for lookup
        // and removal; removing also finishes the activity.
        app.removeActivity(name, first.hashCode());
        assertTrue(first.isFinishing());
        assertFalse(app.containsActivity(first));
        assertFalse(second.isFinishing());

        app.removeAllActivities();
        assertTrue(second.isFinishing());
        assertNull(app.getActivity(name, second.hashCode()));

        // After removeAllActivities the registry is empty but still accepts new entries.
        app.addActivity(first);
        assertTrue(app.containsActivity(first));
    }
}
