package com.elvania.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sytalin.saas.icrm.R;

import crmserver.CrmServer;

/**
 * Runs the app as the launcher does under Robolectric: the manifest's MAIN/LAUNCHER activity first, then each
 * activity the current one starts, printing every screen it reaches as the visible texts of its views.
 * The CRM server stand-in runs in-process on this machine.
 */
public final class AppDriver implements AutoCloseable {

    private final CrmServer server;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity current;
    /** The activities started for a result: back() hands their result to the activity below. */
    private final List<Activity> forResult = new ArrayList<>();
    /** The activity starts seen and not followed yet, oldest first. */
    private final List<Intent> started = new ArrayList<>();
    /** How long a wait for the app may take: long enough for a loaded machine, so that it only makes a test slower. */
    public static final Duration LIMIT = Duration.ofSeconds(90);

    public AppDriver() throws Exception {
        server = CrmServer.start();
        bindableServices();
    }

    /**
     * Plays the system's part in bindService: each service in the manifest that implements onBind is created and its
     * binder handed to whoever binds it (Robolectric alone hands a null binder).
     */
    private static void bindableServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_SERVICES);
        for (android.content.pm.ServiceInfo service : info.services) {
            Class<?> type = Class.forName(service.name);
            try {
                type.getDeclaredMethod("onBind", Intent.class);
            } catch (NoSuchMethodException notBindable) {
                continue;
            }
            Intent intent = new Intent().setClassName(app, service.name);
            @SuppressWarnings("unchecked")
            android.app.Service created = Robolectric.buildService((Class<android.app.Service>) type, intent).create().get();
            android.os.IBinder binder = created.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
            }
        }
    }

    /** Starts the launcher activity that the manifest names. */
    public Activity launch() throws Exception {
        started().clear();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    /** Opens the activity that an intent names, as the system would, and shows it. */
    public Activity open(Intent intent) throws Exception {
        return open(intent, false);
    }

    /** Opens it; one started for a result has the current activity as its calling activity. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent, boolean forResult) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (forResult) {
            shadowOf(controller.get()).setCallingActivity(current.getComponentName());
        }
        controller.setup();
        controllers.add(controller);
        current = controller.get();
        settle();
        print();
        return current;
    }

    /** From the launcher through the guide and the login page to the main screen, logged in as the given user. */
    public Activity logInToMainScreen(String user, String password) throws Exception {
        launch();
        followTo(com.elvania.crm.activity.GuidePageActivity.class);
        ((androidx.viewpager.widget.ViewPager) view(R.id.guide_page_promotion_viewpager)).setCurrentItem(2, false);
        settle();
        view(R.id.btn_promotion_page4_login).performClick();
        followTo(com.elvania.crm.activity.login.PreLoginActivity.class);
        clickText("同意并继续");
        clickText("登录");
        return logIn(user, password);
    }

    /** On the login page: logs in as the given user and waits for the main screen with its tabs. */
    public Activity logIn(String user, String password) throws Exception {
        ((TextView) view(R.id.et_username)).setText(user);
        ((TextView) view(R.id.et_password)).setText(password);
        ((android.widget.CheckBox) view(R.id.cb_agree)).setChecked(true);
        view(R.id.btn_login).performClick();
        followTo(com.elvania.crm.activity.MainPagerIndicatorActivity.class);
        untilShown("消息", "工作圈", "CRM", "工作", "我");
        return current;
    }

    /** Presses back; when that finishes the current activity, the one below it becomes current again. */
    public Activity back() throws Exception {
        current.onBackPressed();
        settle();
        return popFinished();
    }

    /** When the current activity has finished, the one below it becomes current again, with its result if asked. */
    private Activity popFinished() {
        if (current.isFinishing() && controllers.size() > 1) {
            ActivityController<? extends Activity> top = controllers.remove(controllers.size() - 1);
            top.pause().stop().destroy();
            ActivityController<? extends Activity> below = controllers.get(controllers.size() - 1);
            if (forResult.remove(top.get())) {
                shadowOf(below.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(),
                        shadowOf(top.get()).getResultIntent());
            }
            below.restart().resume();
            current = below.get();
            settle();
            print();
        }
        return current;
    }

    /** The activity starts not followed yet, oldest first. */
    private List<Intent> started() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        return started;
    }

    /**
     * Waits until the current activity starts another or finishes, then follows the one it started last, or returns to
     * the one below when it has finished; returns the new current activity.
     */
    public Activity follow() throws Exception {
        await("an activity started or finished", () -> !started().isEmpty() || current.isFinishing());
        Intent last = started.isEmpty() ? null : started.get(started.size() - 1);
        started.clear();
        int requestCode = -1;
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
            requestCode = r.requestCode;
        }
        if (last == null) {
            return popFinished();
        }
        Activity opened = open(last, requestCode >= 0);
        if (requestCode >= 0) {
            forResult.add(opened);
        }
        return opened;
    }

    /**
     * Waits until an activity of this type is started (or the current one finishes onto one of this type) and follows
     * it; fails when the app goes elsewhere.
     */
    public Activity followTo(Class<? extends Activity> type) throws Exception {
        await(type.getSimpleName() + " started", () -> started().stream()
                .anyMatch(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()))
                || current.isFinishing() && controllers.size() > 1
                && type.isInstance(controllers.get(controllers.size() - 2).get()));
        while (!started.isEmpty() && !type.getName().equals(started.get(started.size() - 1).getComponent().getClassName())) {
            started.remove(started.size() - 1);
        }
        Activity next = follow();
        if (!type.isInstance(next)) {
            throw new AssertionError("expected " + type.getSimpleName() + ", was " + screen());
        }
        return next;
    }

    /**
     * Waits until the app hands an intent with this action to another app (a viewer, the dialler: an intent that names
     * no activity of its own) and returns it.
     */
    public Intent awaitSentOutside(String action) {
        Intent[] sent = new Intent[1];
        await(action + " sent to another app", () -> started().stream().anyMatch(i -> i.getComponent() == null
                && action.equals(i.getAction()) && (sent[0] = i) != null));
        started.remove(sent[0]);
        return sent[0];
    }

    /** Runs the app until the condition holds, for at most the given time. */
    public boolean until(BooleanSupplier condition, Duration limit) {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Runs the app until the condition holds, for at most {@link #LIMIT}. */
    public boolean until(BooleanSupplier condition) {
        return until(condition, LIMIT);
    }

    /** Runs the app until the condition holds; fails, naming what was awaited and the screen, after {@link #LIMIT}. */
    public void await(String what, BooleanSupplier condition) {
        if (!until(condition)) {
            throw new AssertionError("waited " + LIMIT.getSeconds() + " s for " + what + " on " + screen());
        }
    }

    /** Runs the app until the screen shows every one of these texts. */
    public void untilShown(String... texts) {
        await("\"" + String.join("\", \"", texts) + "\"", () -> texts().containsAll(java.util.Arrays.asList(texts)));
    }

    /** Runs the app until it has shown a toast with this text (as its text or in its own view). */
    public void untilToast(String text) {
        await("toast \"" + text + "\"", () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() != null ? findText(t.getView(), text) != null
                        : text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    /** Runs the app until the screen has loaded (no list shows 正在加载…) and doesn't show this text. */
    public void untilGone(String text) {
        await("\"" + text + "\" gone", () -> !texts().contains(text) && !texts().contains("正在加载…"));
    }

    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Activity current() {
        return current;
    }

    /** The visible texts of the current screen, dialogs shown over it included, in view order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !(current instanceof FragmentActivity
                && dialog == dialogOfFragments((FragmentActivity) current))) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        if (current instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    collect(((DialogFragment) f).getDialog().getWindow().getDecorView(), out);
                }
            }
        }
        return out;
    }

    private static android.app.Dialog dialogOfFragments(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    public String screen() {
        return current.getClass().getSimpleName() + ": " + String.join(" | ", texts());
    }

    public void print() {
        System.out.println("[screen] " + screen());
    }

    /**
     * Clicks the first view on screen (this activity's or a dialog's) that shows the text, or its clickable parent, or
     * the list item it lies in.
     */
    public void clickText(String text) {
        View[] v = new View[1];
        until(() -> (v[0] = findTextInDialogOrScreen(text)) != null);
        click(v[0], text);
    }

    private View findTextInDialogOrScreen(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View v = null;
        if (dialog != null && dialog.isShowing()) {
            v = findText(dialog.getWindow().getDecorView(), text);
        }
        return v != null ? v : findText(current.getWindow().getDecorView(), text);
    }

    /** Picks the entry that shows the text in the popup window shown last (a "+" menu). */
    public void clickMenuItem(String text) {
        settle();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(findText(menu.getContentView(), text), text);
    }

    private void click(View v, String text) {
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    private static View findText(View v, String text) {
        if (!onScreen(v)) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Visible, and when it is a page of a ViewPager, the current page (pages lie side by side, one width each). */
    private static boolean onScreen(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v.getParent() instanceof androidx.viewpager.widget.ViewPager) {
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) v.getParent();
            int x = pager.getCurrentItem() * pager.getWidth();
            return v.getLeft() <= x && x < v.getRight();
        }
        return true;
    }

    /** The view with this id on screen (this activity's current pages), once the app shows it. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        View[] v = new View[1];
        await("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id),
                () -> (v[0] = findId(current.getWindow().getDecorView(), id)) != null);
        return (V) v[0];
    }

    private static View findId(View v, int id) {
        if (!onScreen(v)) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findId(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under one view of the current screen. */
    public List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        collect(view(id), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!onScreen(v)) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (((TextView) v).getHint() != null) {
                out.add("[" + ((TextView) v).getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    @Override
    public void close() {
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that finished itself is already gone
            }
        }
        server.stop();
    }
}
