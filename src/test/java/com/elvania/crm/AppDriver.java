package com.elvania.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
    /** The intents handed to other apps (a viewer, the dialler) and not awaited yet, oldest first. */
    private final List<Intent> sentOutside = new ArrayList<>();
    /** How long a wait for the app may take: long enough for a loaded machine, so that it only makes a test slower. */
    public static final Duration LIMIT = Duration.ofSeconds(90);

    public AppDriver() throws Exception {
        server = CrmServer.start();
        bindableServices();
        // a new process has no FileProvider roots yet: androidx keeps them in a static cache, and each test has storage of its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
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

    /** The CRM server stand-in this app talks to. */
    public CrmServer server() {
        return server;
    }

    /** From the launcher, first start, through the guide to the login host with its consent dialog. */
    public Activity launchToLoginHost() throws Exception {
        launch();
        followTo(com.elvania.crm.activity.GuidePageActivity.class);
        ((androidx.viewpager.widget.ViewPager) view(R.id.guide_page_promotion_viewpager)).setCurrentItem(2, false);
        settle();
        view(R.id.btn_promotion_page4_login).performClick();
        return followTo(com.elvania.crm.activity.login.PreLoginActivity.class);
    }

    /** From the launcher through the guide and the login page to the main screen, logged in as the given user. */
    public Activity logInToMainScreen(String user, String password) throws Exception {
        launchToLoginHost();
        clickText("同意并继续");
        clickText("登录");
        return logIn(user, password);
    }

    /** Logs in as the demo user, opens the CRM tab, closes its guide and opens one of its modules. */
    public void openModule(String module, String shown) throws Exception {
        logInToMainScreen("13800000001", "demo123");
        clickText("CRM");
        view(R.id.guide_close_btn).performClick();
        settle();
        clickText(module);
        follow();
        untilShown(shown);
        print();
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

    /** Presses back until the main screen is current. */
    public void backToMainScreen() throws Exception {
        while (!(current instanceof com.elvania.crm.activity.MainPagerIndicatorActivity)) {
            back();
        }
    }

    /** Back to the main screen, logs out from 我 / 设置 and logs in again as another user, back to the main screen. */
    public Activity switchUser(String user, String password) throws Exception {
        backToMainScreen();
        clickText("我");
        clickText("设置");
        follow();
        view(R.id.logout).performClick();
        settle();
        clickText("确定");
        followTo(com.elvania.crm.activity.login.PreLoginActivity.class);
        return logIn(user, password);
    }

    /** As lisi, the approver of the seeded flows: the work tab's 审批, his list 我的审批. */
    public void myApprovals() throws Exception {
        switchUser("13800000002", "lisi123");
        clickText("工作");
        clickText("审批");
        follow();
        clickText("我的审批");
        follow();
    }

    /** On an approval document's detail: passes (同意) or vetoes (否决, with this remark) it, back to 我的审批. */
    public void decide(String decision, String remark) throws Exception {
        clickText(decision);
        follow();
        if (remark != null) {
            ((TextView) view(R.id.approval_operate_remark)).setText(remark);
        }
        view(R.id.tv_right_next).performClick();
        followTo(com.elvania.crm.activity.approval.MyApprovalActivity.class);
    }

    /** Presses back; when that finishes the current activity, the one below it becomes current again. */
    public Activity back() throws Exception {
        current.onBackPressed();
        settle();
        return popFinished();
    }

    /** Turns the device: the current activity is made again from its saved state, as the system does on a rotation. */
    public Activity rotate() {
        ActivityController<? extends Activity> top = controllers.get(controllers.size() - 1);
        boolean asked = forResult.remove(top.get());
        top.recreate();
        if (asked) {
            forResult.add(top.get()); // the new instance still owes its result to the one that started it
        }
        current = top.get();
        settle();
        print();
        return current;
    }

    /** Leaves the app (the home key) and comes back to it: the current activity is stopped, then restarted. */
    public Activity leaveAndReturn() {
        ActivityController<? extends Activity> top = controllers.get(controllers.size() - 1);
        top.pause().stop();
        top.restart().resume();
        settle();
        print();
        return current;
    }

    /**
     * When the current activity has finished, the one below it becomes current again, with its result if asked; so on
     * while that one has finished too.
     */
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
            return popFinished(); // one that finished itself while covered (a camera that handed on) is passed over
        }
        return current;
    }

    /** The activity starts not followed yet, oldest first (an outside app's, such as the dialler, is not followed). */
    private List<Intent> started() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            (i.getComponent() != null ? started : sentOutside).add(i);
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
            if (requestCode < 0 && r.intent.filterEquals(last)) { // newest first: the start of the one followed
                requestCode = r.requestCode;
            }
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
     * Waits until an activity of this type is started, or until the current one finishes onto one of this type (past
     * those that finish on the way back to it), and follows it; fails when the app goes elsewhere.
     */
    public Activity followTo(Class<? extends Activity> type) throws Exception {
        while (true) {
            await(type.getSimpleName() + " started or returned to", () -> startedOf(type) || current.isFinishing() && below(type));
            if (startedOf(type)) {
                while (!type.getName().equals(started.get(started.size() - 1).getComponent().getClassName())) {
                    started.remove(started.size() - 1);
                }
            }
            Activity next = follow();
            if (type.isInstance(next)) {
                return next;
            }
            if (!below(type)) {
                throw new AssertionError("expected " + type.getSimpleName() + ", was " + screen());
            }
        }
    }

    private boolean startedOf(Class<? extends Activity> type) {
        return started().stream().anyMatch(i -> type.getName().equals(i.getComponent().getClassName()));
    }

    /** Whether an activity of this type lies below the current one. */
    private boolean below(Class<? extends Activity> type) {
        return controllers.subList(0, controllers.size() - 1).stream().anyMatch(c -> type.isInstance(c.get()));
    }

    /**
     * Waits until the app hands an intent with this action to another app (a viewer, the dialler: an intent that names
     * no activity of its own) and returns it.
     */
    public Intent awaitSentOutside(String action) {
        Intent[] sent = new Intent[1];
        await(action + " sent to another app", () -> started() != null
                && sentOutside.stream().anyMatch(i -> action.equals(i.getAction()) && (sent[0] = i) != null));
        sentOutside.remove(sent[0]);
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

    /** Waits until the condition holds without running the app, so what is sent to it meanwhile stays queued; fails after {@link #LIMIT}. */
    public void awaitWhileHeld(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + LIMIT.toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + LIMIT.getSeconds() + " s for " + what + " on " + screen());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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

    /** Runs the app until the screen has loaded (no list shows 正在加载…) and doesn't show this text. */
    public void untilGone(String text) {
        await("\"" + text + "\" gone", () -> !texts().contains(text) && !texts().contains("正在加载…"));
    }

    /**
     * Runs the app until the toast shown last, or one shown after it since the wait began, shows this text (as its text
     * or in its view): a toast the app had queued may be shown right after the one awaited.
     */
    public void untilToast(String text) {
        untilToastView("the toast \"" + text + "\"", view -> {
            List<String> shown = new ArrayList<>();
            collect(view, shown);
            return shown.contains(text);
        }, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the app until the toast shown last, or one shown after it since the wait began, has a view that passes the
     * check: each toast queue of the app reuses one toast and swaps its text, and another queue's may follow at once.
     */
    public void untilToastView(String what, java.util.function.Predicate<View> shows) {
        untilToastView(what, shows, () -> false);
    }

    private void untilToastView(String what, java.util.function.Predicate<View> shows, BooleanSupplier orElse) {
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        int from = Math.max(0, toasts.size() - 1);
        await(what, () -> toasts.subList(from, toasts.size()).stream()
                .anyMatch(toast -> toast.getView() != null && shows.test(toast.getView())) || orElse.getAsBoolean());
    }

    /** Runs the app, drawing its screen frame by frame (what slides by its scroller, such as a drawer, moves on), until it shows these texts. */
    public void untilDrawn(String... texts) {
        View decor = current.getWindow().getDecorView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        await("\"" + String.join("\", \"", texts) + "\" drawn", () -> {
            decor.draw(frame);
            return texts().containsAll(java.util.Arrays.asList(texts));
        });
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
        for (android.app.Dialog other : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (other != dialog && other.isShowing() && ownedByCurrent(other) && !(current instanceof FragmentActivity
                    && other == dialogOfFragments((FragmentActivity) current))) {
                collect(other.getWindow().getDecorView(), out);
            }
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

    /** Whether the dialog was made on the current activity (an earlier one may still show under a newer one). */
    private boolean ownedByCurrent(android.app.Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c != current && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c == current;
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

    /** The view that shows the text in the dialog shown last, else in the current screen's other dialogs, else on it. */
    private View findTextInDialogOrScreen(String text) {
        List<android.app.Dialog> dialogs = new ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs());
        java.util.Collections.reverse(dialogs);
        for (android.app.Dialog dialog : dialogs) {
            View v = dialog.isShowing() && (dialog == dialogs.get(0) || ownedByCurrent(dialog))
                    ? findText(dialog.getWindow().getDecorView(), text) : null;
            if (v != null) {
                return v;
            }
        }
        return findText(current.getWindow().getDecorView(), text);
    }

    /** Long-presses the first view on screen that shows the text, or its parent that takes a long press (a list row). */
    public void longClickText(String text) {
        View[] v = new View[1];
        await("\"" + text + "\"", () -> (v[0] = findTextInDialogOrScreen(text)) != null);
        while (!v[0].isLongClickable() && v[0].getParent() instanceof View) {
            v[0] = (View) v[0].getParent();
        }
        v[0].performLongClick();
        settle();
    }

    /** Clicks the text in the list row that shows the row's text (a row's swipe action, its check box). */
    public void clickInRow(String row, String text) {
        View[] v = new View[1];
        await("\"" + text + "\" in the row \"" + row + "\"", () -> (v[0] = rowOf(findTextInDialogOrScreen(row))) != null
                && (v[0] = findText(v[0], text)) != null);
        click(v[0], text);
    }

    /** The visible texts of the list row that shows the row's text. */
    public List<String> rowTexts(String row) {
        View[] v = new View[1];
        await("the row \"" + row + "\"", () -> (v[0] = rowOf(findTextInDialogOrScreen(row))) != null);
        List<String> out = new ArrayList<>();
        collect(v[0], out);
        return out;
    }

    /** The list item that holds the view. */
    private static View rowOf(View v) {
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /**
     * Scrolls the pull-to-refresh list with this id to its end and drags it up there, as a finger loads the next page,
     * then scrolls to the rows it brought.
     */
    public void pullUp(int id) {
        com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase<?> list = view(id);
        android.widget.AbsListView rows = (android.widget.AbsListView) list.getRefreshableView();
        rows.setSelection(rows.getCount() - 1);
        await("the list's end shown", () -> rows.getLastVisiblePosition() == rows.getCount() - 1 && !rows.isLayoutRequested());
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10f;
        float step = list.getResources().getDisplayMetrics().density * 30;
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 220, android.view.MotionEvent.ACTION_UP, x, y - 10 * step, 0));
        settle();
        await("the next page loaded", () -> !list.isRefreshing());
        rows.setSelection(rows.getCount() - 1);
        settle();
    }

    /** On a home or detail page: opens its side drawer (the top bar's right button) and picks the entry. */
    public void drawer(String entry) {
        view(R.id.tv_right_next).performClick();
        untilDrawn(entry);
        clickText(entry);
    }

    /** The text fields the screen shows, in view order. */
    public List<EditText> fields() {
        return fields(current.getWindow().getDecorView(), new ArrayList<>());
    }

    private static List<EditText> fields(View v, List<EditText> out) {
        if (v instanceof EditText && v.isShown()) {
            out.add((EditText) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            fields(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The text field of the screen that holds this text. */
    public EditText field(String text) {
        return field(current.getWindow().getDecorView(), text);
    }

    private static EditText field(View v, String text) {
        if (v instanceof EditText && text.equals(((EditText) v).getText().toString())) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
