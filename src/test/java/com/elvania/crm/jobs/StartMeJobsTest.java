/*
 * End-to-end Robolectric tests that drive the app as a user would, from the launcher through
 * registration, password reset, the demo account, choosing and switching companies, device
 * binding, the settings and the account screens. Each test opens an AppDriver in
 * try-with-resources, taps and types through it, and checks both the screens and, through Outside,
 * what the test server has recorded (SMS texts, captchas, kept records, sessions). The private
 * helpers play the parts of the outside world: deliverSms, deliverText and deliverPdu build the
 * SMS broadcast the radio would send; startedOutside, askedOutside, answer and runStarted stand in
 * for other apps and for the system's service starts by draining Robolectric's queues; tapLink,
 * loadedUrl and untilToast search view trees for links, web pages and toast text. Static state
 * that outlives a test, such as Config.Web.DEFAULT, is set back in a finally block.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.AboutActivity;
import com.elvania.crm.activity.AuthzAppActivity;
import com.elvania.crm.activity.BusinessNotificationSettingActivity;
import com.elvania.crm.activity.ChooseTenantActivity;
import com.elvania.crm.activity.ContractNotificationSettingActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.MarketingPromotionActivity;
import com.elvania.crm.activity.NewVersionInfoActivity;
import com.elvania.crm.activity.SettingActivity;
import com.elvania.crm.activity.SettingClearDataActivity;
import com.elvania.crm.activity.UserDetailActivity;
import com.elvania.crm.activity.UserInfoModifyActivity;
import com.elvania.crm.activity.WhatsNewsActivity;
import com.elvania.crm.activity.login.ChooseRoleActivity;
import com.elvania.crm.activity.login.EquipmentBindActivity;
import com.elvania.crm.activity.login.ExperienceGetInfoActivity;
import com.elvania.crm.activity.login.ForgetPasswordAccountActivity;
import com.elvania.crm.activity.login.ForgetPasswordCodeActivity;
import com.elvania.crm.activity.login.ForgetPasswordResetActivity;
import com.elvania.crm.activity.login.LoginActivity;
import com.elvania.crm.activity.login.LoginVerifyActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.activity.login.PrivatePolicyActivity;
import com.elvania.crm.activity.login.RegisterPhoneActivity;
import com.elvania.crm.activity.login.RegisterSubmitActivity;
import com.elvania.crm.activity.login.ServiceTermsActivity2;
import com.elvania.crm.activity.login.ServiceTermsActivity;
import com.elvania.crm.service.BaseDataUpdateService;
import com.elvania.crm.service.GetUserInfoService;
import com.elvania.crm.service.LogoutService;
import com.elvania.crm.service.UploadIconService;
import com.elvania.crm.storage.MainApplication;
import com.mixpush.HwPushMessageService;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import crmserver.Outside;

/** Part start's jobs from the launcher: register, reset password, the demo account, companies, device binding, me. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h1400dp")
public class StartMeJobsTest {

    /** Delivers the SMS that the server sent to the number, as the phone's radio does (an SMS_RECEIVED broadcast). */
    private static void deliverSms(AppDriver app, String mobile) {
        // Reads the text the server sent to this number; it does not wait, so callers that may run
        // before the send first await Outside.sms themselves, as the registration tests do.
        String text = Outside.sms(app.server(), mobile);
        // Fails at once with the number in the message rather than building a PDU from a null
        // text.
        assertNotNull("no SMS to " + mobile, text);
        deliverText(app, text);
    }

    /** Delivers an SMS with the text from the operator's number. */
    private static void deliverText(AppDriver app, String text) {
        // The intent carries the raw PDUs under "pdus" and the "3gpp" format, the extras that the
        // platform's SMS parsing reads on this broadcast, so the app's receiver sees a
        // real-looking message.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Always a single PDU, so the whole text must fit in one message.
        sms.putExtra("pdus", new Object[]{deliverPdu("1069000106", text)});
        sms.putExtra("format", "3gpp");
        // Sent on the application context, which reaches every receiver registered for
        // SMS_RECEIVED; settle then lets the app finish handling it before the caller goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        app.settle();
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) from the sender, its text in UCS-2. */
    private static byte[] deliverPdu(String sender, String text) {
        // Fields are written in the order of an SMS-DELIVER: service centre address, first octet,
        // originating address, protocol id, data coding scheme, time stamp, user data length, user
        // data.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages waiting
        // The originating address length counts digits, not octets, so an odd-length number still
        // gives its true digit count while its last octet is padded.
        pdu.write(sender.length());
        pdu.write(0x81); // national number
        // Digits are packed two to an octet, so an odd count is padded with the filler nibble F,
        // for example "12345" becomes "12345F".
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each octet holds the second digit in its high nibble and the first in its low one:
            // for "12345F" the pairs give 0x21, 0x43 and 0xF5.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x71, 0x10, 0x00, 0x00, 0x23}); // time stamp
        // UCS-2 user data is the text's UTF-16 big-endian bytes, two per character for the
        // characters these tests send.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts octets; ByteArrayOutputStream.write keeps only the low eight
        // bits, so the body must stay within 255 bytes, that is 127 UTF-16 units.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** Taps the link that reads the given words in a text of the dialog shown, else of the screen. */
    private static void tapLink(AppDriver app, String words) {
        // Dialogs are searched first, so a link in a shown dialog wins over a text with the same
        // words on the screen below it.
        TextView text = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only the first showing dialog that holds the words is used; later dialogs are not
            // searched once text is set.
            if (text == null && dialog.isShowing()) {
                text = findSpanned(dialog.getWindow().getDecorView(), words);
            }
        }
        // The words must appear in some shown spanned text, in a dialog or on the current screen;
        // otherwise text stays null here.
        if (text == null) {
            text = findSpanned(app.current().getWindow().getDecorView(), words);
        }
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // The span's own covered text must equal the words exactly, while findSpanned matched
            // a text that merely contains them; so "服务协议" picks that link even if the same text
            // holds other links.
            if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals(words)) {
                // The span is clicked directly with the text view as its widget, as a touch on
                // that link would do.
                link.onClick(text);
                return;
            }
        }
        throw new AssertionError("no link \"" + words + "\" in " + text.getText());
    }

    private static TextView findSpanned(View v, String words) {
        // A view that is not shown, or lies under a hidden parent, is skipped with its whole
        // subtree, so hidden copies of a text are never matched.
        if (!v.isShown()) {
            return null;
        }
        // Only texts carrying spans (Spanned) can hold ClickableSpan links, so plain texts with
        // the same words are passed over.
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned && ((TextView) v).getText().toString().contains(words)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            // Children are searched depth-first in their order, returning the first match.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findSpanned(((ViewGroup) v).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The address the web page of the current screen was loaded from. */
    private static String loadedUrl(AppDriver app) {
        // A one-element array holds the result because the lambda may only capture effectively
        // final locals.
        WebView[] web = new WebView[1];
        // await retries the search until the screen has a WebView, which covers a page inflated
        // after the activity starts.
        app.await("a web page", () -> (web[0] = findWeb(app.current().getWindow().getDecorView())) != null);
        // The shadow records the last URL given to loadUrl, so this is the address asked for, not
        // where the page may later have gone.
        return Shadows.shadowOf(web[0]).getLastLoadedUrl();
    }

    private static WebView findWeb(View v) {
        // Unlike findSpanned this search ignores visibility, returning the first WebView anywhere
        // in the tree.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = findWeb(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits until the app's toast shows a message that holds the words (its toasts have a view of their own; another
     * queue's may follow it at once).
     */
    private static void untilToast(AppDriver app, String words) {
        // The predicate runs on each toast view that untilToastView looks at; contains lets a test
        // name just part of a longer message.
        app.untilToastView("a toast \"" + words + "\"", view -> {
            TextView text = findText(view);
            return text != null && text.getText().toString().contains(words);
        });
    }

    private static TextView findText(View v) {
        // The first TextView found depth-first is taken as the toast's message, which holds when a
        // toast view has one text.
        if (v instanceof TextView) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sets the text without key events, so only the field's text watchers react; settle lets their
     * follow-up work finish before the next step.
     */
    private static void type(AppDriver app, int id, String text) {
        ((EditText) app.view(id)).setText(text);
        app.settle();
    }

    /** From the launcher to the login page, where the user logs in (the driver's logIn waits for the main screen). */
    private static void logInFromLoginPage(AppDriver app, String user, String password) throws Exception {
        // Leaves the user on the login page: the first tap accepts the agreement dialog, the
        // second opens the login form.
        app.launchToLoginHost();
        app.clickText("同意并继续");
        app.clickText("登录");
        type(app, R.id.et_username, user);
        type(app, R.id.et_password, password);
        ((android.widget.CheckBox) app.view(R.id.cb_agree)).setChecked(true);
        // Returns without waiting, so each caller follows with the screen it expects next, such as
        // the company choice or the device check.
        app.view(R.id.btn_login).performClick();
    }

    @Test
    public void aUserOfTwoCompaniesChoosesOneAtLoginAndSwitchesToTheOtherWhoseExpiredTrialIsBlocked() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // This account belongs to two companies, so a successful login leads to the company
            // choice rather than to the main screen.
            logInFromLoginPage(app, "13800000005", "zhaoliu123");
            app.followTo(ChooseTenantActivity.class);
            // the app is started again before a company is chosen: the next start asks for it
            app.launch();
            app.followTo(ChooseTenantActivity.class);
            // Both companies must be listed before one is tapped, so the tap does not hit an empty
            // or loading list.
            app.untilShown("星辰网络有限公司", "晨光贸易有限公司");
            app.clickText("星辰网络有限公司");
            app.followTo(MainPagerIndicatorActivity.class);
            // its trial ends within the week: the app says so once a day
            app.await("the trial's notice", () -> app.screen().contains("您的智销云体验时间只剩5天了"));
            // The trial notice must be closed before the bottom tabs can be tapped.
            app.clickText("关闭");
            app.clickText("我");
            app.untilShown("赵六", "星辰网络有限公司");
            // Switching company goes back through the same choice screen as the login.
            app.clickText("切换企业");
            app.followTo(ChooseTenantActivity.class);
            app.clickText("晨光贸易有限公司");
            app.followTo(MainPagerIndicatorActivity.class);
            // this company has moved to the VIP edition: the app offers its package first
            app.untilShown("企业已切换到VIP版，请安装VIP版", "立即安装");
            // Dismisses the offer so the check on the company's trial, which comes after it, can
            // show.
            app.clickText("以后再说");
            // the trial of this company ended: the app's own check blocks it, leaving only the logout
            app.await("the expired trial's notice", () -> app.screen().contains("[晨光贸易有限公司]企业账号已于2026年12月"));
            app.print();
            // The blocked screen still offers logout, which returns to the pre-login page.
            app.clickText("退出登录");
            app.followTo(PreLoginActivity.class);
        }
    }

    @Test
    public void aDeviceTheServerAsksToVerifyIsBoundWithTheSmsCode() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The server asks this account to verify its device, so the login stops at the
            // verification screen.
            logInFromLoginPage(app, "13800000006", "qianqi123");
            app.followTo(LoginVerifyActivity.class);
            app.view(R.id.login_verify_login).performClick();
            app.followTo(EquipmentBindActivity.class);
            // The number is shown masked; the check holds the screen until the code has been sent.
            app.untilShown("验证码已发送至手机138****0006");
            // The code is read from the SMS the server recorded, as the user would read it.
            type(app, R.id.equipment_bind_identify_code_ed, smsCode(app, "13800000006"));
            app.view(R.id.equipment_bind_sure).performClick();
            app.followTo(MainPagerIndicatorActivity.class);
            app.clickText("我");
            app.untilShown("钱七", "星辰网络有限公司");
        }
    }

    /** The code of the last SMS to the number, as the user reads it once it has come. */
    private static String smsCode(AppDriver app, String mobile) {
        // A one-element array lets the polling lambda hand the SMS text out.
        String[] sms = new String[1];
        app.await("the SMS to " + mobile, () -> (sms[0] = Outside.sms(app.server(), mobile)) != null);
        // The code is the text between the first ':' and the first space, so the SMS must have a
        // space after its code: "code:482913 valid" gives "482913".
        return sms[0].substring(sms[0].indexOf(':') + 1, sms[0].indexOf(' '));
    }

    @Test
    public void aVisitorTriesTheDemoAccountInTheRoleHePicks() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // the user lets the app have the permissions it asks for before the demo
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.READ_CONTACTS", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                    "android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CALL_LOG", "android.permission.READ_CALENDAR");
            app.launchToLoginHost();
            app.clickText("同意并继续");
            app.clickText("体验");
            // The captcha must be on screen before its answer is typed, since Outside.captcha
            // gives the server's current one and the image load is what asks the server for it.
            app.await("the captcha image", () -> ((ImageView) app.view(R.id.iv_login_experience_image_code)).getDrawable() != null);
            type(app, R.id.et_experience_username, "13700000001");
            // Outside.captcha reads the answer from the server, so the test passes the image check
            // without reading the picture.
            type(app, R.id.et_login_experience_image_code, Outside.captcha(app.server()));
            app.view(R.id.btn_get_identify_code).performClick();
            // smsCode waits for the code the tap above asked the server to send.
            type(app, R.id.et_identify_code, smsCode(app, "13700000001"));
            app.view(R.id.btn_experience).performClick();
            app.followTo(ExperienceGetInfoActivity.class);
            type(app, R.id.et_get_info_company_name, "远航物流");
            type(app, R.id.et_get_info_name, "孙八");
            type(app, R.id.et_get_info_post, "经理");
            type(app, R.id.et_get_info_email, "sun@yuanhang.example");
            app.view(R.id.btn_get_info_submit).performClick();
            app.followTo(ChooseRoleActivity.class);
            // Picking the sales role here is what the profile's role text checks later.
            app.view(R.id.choose_role_sales_img).performClick();
            app.view(R.id.choose_role_entry_btn).performClick();
            app.followTo(MainPagerIndicatorActivity.class);
            app.clickText("我");
            app.untilShown("体验销售", "智销云体验企业");
            // the company's authorised app opens from the work tab with the user's client id
            app.clickText("工作");
            app.clickText("商务应用");
            app.followTo(AuthzAppActivity.class);
            String url = loadedUrl(app);
            // The page is a bundled asset, and the client id is passed as the last query
            // parameter.
            assertTrue(url, url.startsWith("file:///android_asset/www/index_pro.html?") && url.endsWith("&clientID=300.3003.7001"));
            // the start page goes on to the address the server gives for that client id (its request, as the page sends it)
            String answer = new String(new java.net.URL(app.current().getString(R.string.server_base_url) + "/act_auth_app?clientID=300.3003.7001")
                    .openStream().readAllBytes(), StandardCharsets.UTF_8);
            // Only the redirect address in the JSON answer is checked, not how the page follows
            // it.
            assertTrue(answer, answer.contains("\"redirectURL\":\"https://apps.example/drive\""));
        }
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToLoginHost();
            app.clickText("同意并继续");
            app.clickText("登录");
            app.clickText("忘记密码？");
            // The captcha is awaited before its answer is typed, as in the demo flow.
            app.await("the captcha image", () -> ((ImageView) app.view(R.id.iv_login_pwd_reget_image_code)).getDrawable() != null);
            type(app, R.id.et_text, "13800000003");
            type(app, R.id.et_login_pwd_reget_image_code, Outside.captcha(app.server()));
            app.view(R.id.btn_get_identify_code).performClick();
            app.untilShown("验证码已发送至手机138****0003");
            // Closes the notice that the code was sent, so the code field below can be reached.
            app.clickText("我知道了");
            // a wrong code does not lead on; the code the SMS brings does
            type(app, R.id.et_text_sms_code, "000000");
            app.view(R.id.btn_next_step).performClick();
            // The wrong code keeps the user on this screen with an error toast; the next steps
            // continue on the same screen.
            untilToast(app, "验证码错误");
            // an SMS that ends with its code fills it in too
            String code = smsCode(app, "13800000003");
            // This text has no space after the code, so it is not read by smsCode but only by the
            // app's own SMS handling, which the next line checks fills the field.
            deliverText(app, "验证码:" + code);
            assertEquals(code, ((EditText) app.view(R.id.et_text_sms_code)).getText().toString());
            // The server's real SMS is then delivered as well before going on, which leaves the
            // field holding the code it brings.
            deliverSms(app, "13800000003");
            app.view(R.id.btn_next_step).performClick();
            // The brackets are part of the text that untilShown matches.
            app.untilShown("[请设置登录密码（至少6位）]");
            type(app, R.id.et_password, "wangwu456");
            app.view(R.id.btn_complete).performClick();
            // After the reset the user is taken back to the pre-login page, not logged in.
            app.followTo(PreLoginActivity.class);
            // the login page comes back filled in with the number and the new password
            app.untilShown("138 0000 0003", "wangwu456");
            // The driver's logIn succeeds only if the new password was saved at the server.
            app.logIn("13800000003", "wangwu456");
        }
    }

    @Test
    public void theWhatsNewPagesLeadToTheLoginPageWhoseLogoSwitchesTheServer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // Opens the guide pages straight from an intent, not from the launcher, so the pages
            // show whatever else the launcher would decide.
            app.open(new Intent(RuntimeEnvironment.getApplication(), WhatsNewsActivity.class));
            ((ViewPager) app.view(R.id.whatsnew_viewpager)).setCurrentItem(3, false);
            app.settle();
            app.view(R.id.btn_whats_news_start).performClick();
            app.followTo(PreLoginActivity.class);
            // Leaving the guide stores the version code "1" in the preferences, which is what
            // keeps the guide from showing again.
            assertEquals("1", MainApplication.getInstance().getPreferces().get("APP_VERSION_CODE"));
            app.clickText("同意并继续");
            app.untilShown("忘记密码？");
            // eight taps on the logo within four seconds open the server list
            for (int i = 0; i < 8; i++) {
                app.view(R.id.iv_login_logo).performClick();
            }
            app.clickText("测试环境");
            // Choosing the test environment replaces the static Config.Web.DEFAULT, so the
            // following login goes to the test server's address.
            assertEquals(com.elvania.crm.data.constant.Config.Web.test, com.elvania.crm.data.constant.Config.Web.DEFAULT);
            app.logIn("13800000002", "lisi123");
        } finally {
            // DEFAULT is static and outlives the test, so it is set back to release even when the
            // test fails, keeping other tests on the release address.
            com.elvania.crm.data.constant.Config.Web.DEFAULT = com.elvania.crm.data.constant.Config.Web.release;
        }
    }

    @Test
    public void theStandAloneLoginResetsAPasswordAndItsPromotionPagerRegistersAnotherNumber() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The stand-alone login screen is opened directly, with its own reset flow through
            // three separate screens.
            app.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
            app.clickText("忘记密码？");
            app.followTo(ForgetPasswordAccountActivity.class);
            type(app, R.id.et_text, "13800000002");
            app.view(R.id.btn_request_auth_code).performClick();
            app.followTo(ForgetPasswordCodeActivity.class);
            // This flow asks for no captcha, and the SMS is delivered without waiting, so it must
            // already be at the server by the time the code screen is followed.
            deliverSms(app, "13800000002");
            app.view(R.id.btn_next_step).performClick();
            app.followTo(ForgetPasswordResetActivity.class);
            type(app, R.id.et_password, "lisi456");
            app.view(R.id.btn_complete).performClick();
            // The reset ends back on the stand-alone login screen.
            app.followTo(LoginActivity.class);
            // The left title button leads from the login screen to the promotion pager.
            app.view(R.id.tv_left).performClick();
            app.followTo(MarketingPromotionActivity.class);
            app.clickText("免费注册");
            app.followTo(RegisterPhoneActivity.class);
            type(app, R.id.et_register_input_phone_number, "13900000010");
            // The code button turns on only once the number is valid, which may happen after the
            // text watcher's work.
            app.await("the code button", () -> app.view(R.id.btn_get_identify_code).isEnabled());
            app.view(R.id.btn_get_identify_code).performClick();
            // deliverSms does not wait, so the test first waits until the server has the SMS.
            app.await("the SMS", () -> Outside.sms(app.server(), "13900000010") != null);
            deliverSms(app, "13900000010");
            type(app, R.id.register_phone_login_password, "chenguang1");
            app.view(R.id.register_phone_login_sure).performClick();
            app.followTo(RegisterSubmitActivity.class);
            // The stored login info must not hold the chosen password in plain text.
            assertFalse(MainApplication.getInstance().getPreferces().get("LOGIN_INFO").contains("chenguang1"));
            // Two backs return from the registration screens to the promotion pager, whose login
            // link is then used.
            app.back();
            app.back();
            app.view(R.id.tv_login).performClick();
            app.followTo(LoginActivity.class);
            // The phone tab is tapped only when the login screen shows it, since the screen can
            // open on either form.
            if (app.texts().contains("手机登录")) {
                app.clickText("手机登录");
            }
            type(app, R.id.et_username, "13800000002");
            type(app, R.id.et_password, "lisi456");
            // The password set by the reset must work for the number after the registration of
            // another one.
            app.view(R.id.btn_login).performClick();
            app.followTo(MainPagerIndicatorActivity.class);
            // All five bottom tabs show once the main screen is up.
            app.untilShown("消息", "工作圈", "CRM", "工作", "我");
        }
    }

    /** The next activity the app started outside itself (another app's screen, asked for by its action). */
    private static Intent startedOutside(AppDriver app, String action) {
        // A one-element array carries the match out of the polling lambda.
        Intent[] found = new Intent[1];
        app.await("an activity for " + action, () -> {
            // Each poll pops one started activity; any with another action is dropped for good, so
            // it cannot be checked later.
            Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && action.equals(i.getAction())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aNewerVersionIsOfferedAtStartWithItsNotesAndItsPackageIsDownloaded() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // the device's storage is mounted and has room
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            byte[] apk = "the package of version 2.0".getBytes(StandardCharsets.UTF_8);
            // The server offers version 2 with two lines of notes and the package bytes; the app
            // on the device reports the version code it has, so the start-up check finds the newer
            // one.
            Outside.publishVersion(app.server(), 2, "2.0", "客户地图\n语音记事", apk);
            app.logInToMainScreen("13800000001", "demo123");
            // Both note lines show in the update dialog.
            app.untilShown("发现新版本", "客户地图", "语音记事", "立即更新");
            app.clickText("新版本介绍");
            app.followTo(NewVersionInfoActivity.class);
            // loadedUrl is called twice; each call waits for the web view again and reads its last
            // loaded address.
            assertTrue(loadedUrl(app), loadedUrl(app).startsWith("http://127.0.0.1:8686/version/lastest?dbId=100&terminal=Android"));
            app.back();
            app.clickText("立即更新");
            // the user allows the app to write the package to the storage
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            // The grant is handed straight to the current activity's callback, as the system would
            // after the user allows the write.
            app.current().onRequestPermissionsResult(17888, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            // the package downloaded from the server is handed to the installer
            Intent install = startedOutside(app, Intent.ACTION_INSTALL_PACKAGE);
            // The installer gets the package by the path it was saved under.
            assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/icrm/icrm.apk"));
            java.io.File downloaded = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "icrm/icrm.apk");
            // The bytes are compared through their UTF-8 strings, so the file must hold exactly
            // the published package.
            assertEquals(new String(apk, StandardCharsets.UTF_8), new String(java.nio.file.Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        }
    }

    private static boolean switchedOn(AppDriver app, int id) {
        // The switches are the app's own ShSwitchView, whose on state is read rather than a
        // standard checked state.
        return ((com.elvania.crm.widget.ShSwitchView) app.view(id)).isOn();
    }

    /** Taps the row and confirms its dialog. */
    private static void clickAndConfirm(AppDriver app, String row) {
        app.clickText(row);
        // Assumes the dialog's confirm button reads "确定" and shows by the time clickText looks for
        // it.
        app.clickText("确定");
    }

    @Test
    public void theSettingsKeepTheSwitchesAndRemindersAndClearTheLocalData() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The call-log permission is granted first, so turning the call-history sync on is not
            // stopped by a permission request.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALL_LOG");
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            // Storage is set up for the update download later in this test.
            org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            app.logInToMainScreen("13800000002", "lisi123");
            app.clickText("我");
            app.clickText("设置");
            app.followTo(SettingActivity.class);
            // the mail tail is kept on the device, the cloud call and the call-history sync at the server
            app.view(R.id.toggle_tail).performClick();
            // Settle after the three taps lets their local write and the server calls go out
            // before the checks.
            app.view(R.id.toggle_hby_setting).performClick();
            app.view(R.id.toggle_hby_sync_device_call_history).performClick();
            app.settle();
            // The tail setting is kept only on the device, stored as the string "false" once
            // switched.
            assertEquals("false", MainApplication.getInstance().getPreferces().get("isAddTail"));
            app.await("the call-history sync at the server",
                    () -> Outside.kept(app.server(), 100, "syncSwitches").toString().contains("\"enabled\":true"));
            app.clickText("业务提醒设置");
            app.followTo(BusinessNotificationSettingActivity.class);
            app.clickText("合同到期提醒");
            app.followTo(ContractNotificationSettingActivity.class);
            // The fields are filled from the stored reminders, so they must have loaded before the
            // switch and days are changed, or the load would overwrite them.
            app.untilGone("正在加载…"); // the stored reminders, which fill the fields, have come
            app.view(R.id.toggle_before_expire).performClick();
            // Zero days is refused with a toast and nothing is saved.
            type(app, R.id.et_before_expire_days, "0");
            app.clickText("保存");
            untilToast(app, "提前提醒天数不能为0");
            type(app, R.id.et_before_expire_days, "7");
            app.view(R.id.toggle_before_payment_plan_expire).performClick();
            type(app, R.id.et_before_payment_plan_expire_days, "3");
            app.clickText("保存");
            // A good save leaves the screen, and follow takes the driver to the screen the app
            // went to.
            app.follow();
            app.clickText("合同到期提醒");
            app.followTo(ContractNotificationSettingActivity.class);
            // Reopening shows both saved day counts, 7 and 3, and the switch kept on.
            app.untilShown("7", "3");
            assertTrue(switchedOn(app, R.id.toggle_before_expire));
            // the reminders as loaded are kept by the next save, which changes only the days
            type(app, R.id.et_before_expire_days, "25");
            app.clickText("保存");
            app.follow();
            app.clickText("合同到期提醒");
            app.followTo(ContractNotificationSettingActivity.class);
            app.untilShown("25", "3");
            assertTrue(switchedOn(app, R.id.toggle_before_expire));
            assertTrue(switchedOn(app, R.id.toggle_before_payment_plan_expire));
            // Three backs leave the reminder screens and the settings for the profile tab, so
            // reopening the settings reloads its switches from the server.
            app.back();
            app.back();
            app.back();
            app.clickText("设置");
            app.followTo(SettingActivity.class);
            // The cloud call and sync switches are read back from the server, so the test waits
            // for them; the tail switch is local and is checked at once.
            app.await("the cloud call switch from the server", () -> switchedOn(app, R.id.toggle_hby_setting));
            app.await("the call-history sync switch from the server", () -> switchedOn(app, R.id.toggle_hby_sync_device_call_history));
            assertFalse(switchedOn(app, R.id.toggle_tail));
            // turning the sync off needs no call-log permission: the server is told without it
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_CALL_LOG");
            app.view(R.id.toggle_hby_sync_device_call_history).performClick();
            app.await("the call-history sync off at the server",
                    () -> Outside.kept(app.server(), 100, "syncSwitches").toString().contains("\"enabled\":false"));
            app.clickText("检查更新");
            // With no newer version published, the check answers with a toast.
            untilToast(app, "已是最新版本");
            // once a newer version is published, the check offers it and its package is downloaded
            byte[] apk = "the package of version 3.0".getBytes(StandardCharsets.UTF_8);
            // Version 3 is published while the app runs; the next check must find it.
            Outside.publishVersion(app.server(), 3, "3.0", "合同提醒", apk);
            app.clickText("检查更新");
            app.untilShown("发现新版本", "合同提醒", "立即更新");
            // Turning the screen while the update dialog is open closes it, and the check is asked
            // for again.
            app.rotate();
            assertFalse(app.texts().contains("立即更新")); // the dialog, rebuilt without its version and buttons' answers, closed
            app.clickText("检查更新");
            app.untilShown("发现新版本", "合同提醒", "立即更新");
            app.clickText("立即更新");
            // The download needs the write permission, granted and reported to the activity as in
            // the start-up update test.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            app.current().onRequestPermissionsResult(17888, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            // Only that an install was started is checked here; the package's content is compared
            // below.
            startedOutside(app, Intent.ACTION_INSTALL_PACKAGE);
            java.io.File downloaded = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "icrm/icrm.apk");
            assertEquals(new String(apk, StandardCharsets.UTF_8), new String(java.nio.file.Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
            app.clickText("服务协议");
            app.followTo(ServiceTermsActivity2.class);
            // The settings screen's terms page loads from the server's address, unlike the bundled
            // page opened from the about screen.
            assertEquals("https://service.example/html/serviceProvision.html", loadedUrl(app));
            app.back();
            app.clickText("关于");
            app.followTo(AboutActivity.class);
            // The about screen shows the app's version name.
            app.untilShown("智销云CRM v1.0");
            app.clickText("服务协议");
            app.followTo(ServiceTermsActivity.class);
            assertEquals("file:///android_asset/terms.html", loadedUrl(app));
            app.back();
            app.back();
            app.clickText("清除数据");
            app.followTo(SettingClearDataActivity.class);
            // Each row shows a confirm dialog and, once confirmed, a toast; each toast is awaited
            // before the next row is tapped.
            clickAndConfirm(app, "清除最近会话");
            untilToast(app, "最近会话已清除");
            clickAndConfirm(app, "清除聊天记录");
            untilToast(app, "聊天记录已清除");
            clickAndConfirm(app, "清除离线数据");
            untilToast(app, "离线数据已清除");
            clickAndConfirm(app, "清除缓存");
            untilToast(app, "缓存已清除");
            // Clearing all data logs the user out, back to the pre-login page.
            clickAndConfirm(app, "清除全部数据");
            app.followTo(PreLoginActivity.class);
            // The stored login info is gone after the full clear.
            assertEquals(null, MainApplication.getInstance().getPreferces().get("LOGIN_INFO"));
        }
    }

    /** Plays the system's part in startService for the service class: creates it and hands it the intents sent to it. */
    private static void runStarted(Class<? extends android.app.Service> type) {
        // The loop drains every queued service start: starts for other services are dropped, not
        // kept for later calls.
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                // Builds a fresh service for the intent and runs onCreate and onStartCommand with
                // flags 0 and start id 1, which the system would do for a startService call.
                org.robolectric.Robolectric.buildService(type, i).create().startCommand(0, 1);
            }
        }
    }

    /** The request the current screen made to another app (the gallery, the cropper) for a result. */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult askedOutside(AppDriver app, String action) {
        // The next request for a result made by the current activity; the action check fails the
        // test if the screen asked for something else.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = Shadows.shadowOf(app.current()).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        // Also pops the next start from the application's queue of started activities, so the same
        // request is not picked up later by readers of that queue such as startedOutside.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return asked;
    }

    /** The other app's answer to the request. */
    private static void answer(AppDriver app, org.robolectric.shadows.ShadowActivity.IntentForResult asked, Intent result) {
        // Delivers RESULT_OK with the given data to the current activity for that request, then
        // settles so the app's handling finishes.
        Shadows.shadowOf(app.current()).receiveResult(asked.intent, android.app.Activity.RESULT_OK, result);
        app.settle();
    }

    @Test
    public void theUserRenamesHimselfTakesANewPictureAndDeletesHisAccount() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000003", "wangwu123");
            app.clickText("我");
            app.clickText("王五");
            app.followTo(UserDetailActivity.class);
            // The user's details show the name, the code and the grouped number.
            app.untilShown("王五", "B001", "138 0000 0003");
            app.clickText("姓名");
            app.followTo(UserInfoModifyActivity.class);
            // a one-letter name is refused by the app
            type(app, R.id.et_modify_info, "王");
            app.clickText("保存");
            untilToast(app, "姓名长度");
            type(app, R.id.et_modify_info, "王五一");
            app.clickText("保存");
            // A valid name is saved and the screen closes back to the user's details.
            app.follow();
            app.untilShown("王五一");
            // the gallery opens on a device with no camera app too
            app.clickText("头像");
            app.clickText("从相册选择");
            // The first pick is only checked to have opened the gallery; it gets no answer.
            askedOutside(app, Intent.ACTION_PICK);
            // the picture comes from the gallery through the cropper (other apps, played here) to the server
            android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
            camera.activityInfo = new android.content.pm.ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "Camera";
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
            // as on a device, the public Pictures folder lies in the shared storage that the app's file provider serves
            org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
            app.clickText("头像");
            app.clickText("从相册选择");
            // The picked picture is a real PNG file in the cache, handed back by its file address
            // as a gallery would.
            java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
            java.nio.file.Files.write(picked.toPath(), Outside.png("1234"));
            answer(app, askedOutside(app, Intent.ACTION_PICK), new Intent().setData(android.net.Uri.fromFile(picked)));
            // After the pick, the app asks the cropper for a result with an output address.
            org.robolectric.shadows.ShadowActivity.IntentForResult crop = askedOutside(app, "com.android.camera.action.CROP");
            android.net.Uri cropped = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // the cropper writes through the address it was granted (left open: Robolectric's close needs java.io opened)
            RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(cropped).write(Outside.png("5678"));
            // The cropper's answer carries no data; the app reads the picture from the address it
            // gave.
            answer(app, crop, new Intent());
            // The upload runs in UploadIconService, which the test runs once its start has been
            // queued.
            runStarted(UploadIconService.class);
            untilToast(app, "更新成功");
            // the user's details fetched in the background bring the new picture's address
            String[] photo = new String[1];
            // The receiver is registered before the service runs, so the broadcast with the
            // picture's address is not missed.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                    .registerReceiver(new android.content.BroadcastReceiver() {
                        @Override
                        public void onReceive(android.content.Context context, Intent intent) {
                            photo[0] = intent.getStringExtra("photoUrl");
                        }
                    }, new android.content.IntentFilter("com.elvania.crm.UPLOAD_CONTACTS_ICON"));
            // startService only queues the start under Robolectric; runStarted then creates and
            // runs the service.
            RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), GetUserInfoService.class));
            runStarted(GetUserInfoService.class);
            // The address must point at the server's static host, showing the new picture reached
            // the server.
            app.await("the picture's address", () -> photo[0] != null && photo[0].startsWith("http://static.example/"));
            app.back();
            // Back on the profile tab the new name and the company show.
            app.untilShown("王五一", "演示科技有限公司");
            // deleting the account at the server ends it: it logs in no more
            app.clickText("设置");
            app.followTo(SettingActivity.class);
            app.clickText("注销账号");
            View[] delete = new View[1];
            // The account dialog is looked for among the shown dialogs until one holding the
            // dialog_cancel view appears; that view is the button tapped to delete.
            app.await("the delete button", () -> {
                for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(R.id.dialog_cancel) != null) {
                        delete[0] = d.findViewById(R.id.dialog_cancel);
                    }
                }
                return delete[0] != null;
            });
            // Deleting the account logs out to the pre-login page.
            delete[0].performClick();
            app.followTo(PreLoginActivity.class);
            ((EditText) app.view(R.id.et_username)).setText("13800000003");
            ((EditText) app.view(R.id.et_password)).setText("wangwu123");
            ((android.widget.CheckBox) app.view(R.id.cb_agree)).setChecked(true);
            app.view(R.id.btn_login).performClick();
            app.untilShown("登录失败，是否忘记密码");
        }
    }

    @Test
    public void aConfirmationOpenWhenTheScreenTurnsClosesAndIsAskedAgain() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            app.clickText("我");
            app.clickText("设置");
            app.followTo(SettingActivity.class);
            app.clickText("退出登录");
            app.untilShown("确定退出登录吗？", "确定");
            app.rotate();
            // The check is on the whole screen's texts, so no other "确定" may be shown at this
            // point.
            assertFalse(app.texts().contains("确定")); // the dialog, rebuilt without its texts and answers, closed
            clickAndConfirm(app, "退出登录");
            app.followTo(PreLoginActivity.class);
        }
    }

    @Test
    public void theBackgroundPartsKeepTheDeviceAndTheServerInStep() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            // the push vendor hands the device a new token, which the app passes on to the server
            org.robolectric.Robolectric.buildService(HwPushMessageService.class).create().get().onNewToken("hms-token-42");
            app.await("the push account at the server",
                    () -> Outside.kept(app.server(), 100, "pushAccounts").toString().contains("hms-token-42"));
            // a colleague the device doesn't know yet: the organisation is loaded again
            Outside.hire(app.server(), 100, 1009, "孙九");
            com.elvania.crm.util.DataUtils.checkOrganizationHasUpdate(1009L);
            // Runs any BaseDataUpdateService start queued by the check above, which loads the
            // organisation again.
            runStarted(BaseDataUpdateService.class);
            // The employee DAO from DBHelper is cast to its implementation to look up one employee
            // by id.
            com.elvania.crm.storage.dao.EmployeeDaoImpl employees = (com.elvania.crm.storage.dao.EmployeeDaoImpl)
                    com.elvania.crm.storage.DBHelper.getInstance().getDao(com.elvania.crm.data.model.Employee.class);
            app.await("the new colleague on the device", () -> employees.getEmployee(1009L) != null);
            assertEquals("孙九", employees.getEmployee(1009L).getDisplayName());
            // the network goes away and comes back
            android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                    RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            // The current network is kept so it can be put back after the outage.
            android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
            // Active, wifi and mobile network infos are all cleared before the broadcast, so the
            // app finds no network whichever one it checks.
            Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
            Shadows.shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
            Shadows.shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            // The app reports the lost connection with a toast.
            untilToast(app, "网络连接已断开");
            // The network is restored without a broadcast, so the logout that follows runs online.
            Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
            Shadows.shadowOf(connectivity).setNetworkInfo(online.getType(), online);
            // the logout tells the server the session is over
            String session = MainApplication.getInstance().getPreferces().getLogin().getCode();
            assertTrue(Outside.signedIn(app.server(), session));
            app.clickText("我");
            app.clickText("设置");
            app.followTo(SettingActivity.class);
            clickAndConfirm(app, "退出登录");
            app.followTo(PreLoginActivity.class);
            // The logout's server call runs in LogoutService, whose queued start the test runs.
            runStarted(LogoutService.class);
            app.await("the session ended at the server", () -> !Outside.signedIn(app.server(), session));
        }
    }

    @Test
    public void aNewCompanyIsRegisteredWithTheSmsCodeAndOpensTheMainScreen() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToLoginHost();
            // The agreement dialog must show before its links are tapped.
            app.untilShown("同意并继续");
            // The two links sit in the agreement text; each opens a web page that is checked and
            // left with back.
            tapLink(app, "服务协议");
            app.followTo(ServiceTermsActivity.class);
            assertEquals("file:///android_asset/terms.html", loadedUrl(app));
            app.back();
            tapLink(app, "隐私政策");
            app.followTo(PrivatePolicyActivity.class);
            assertEquals("https://privacy.example/html/privacyPolicy.html", loadedUrl(app));
            app.back();
            app.clickText("同意并继续");
            app.clickText("注册");
            app.await("the captcha image", () -> ((ImageView) app.view(R.id.register_phone_login_imgcode_img)).getDrawable() != null);
            app.print();
            // a malformed number asks for no code
            type(app, R.id.et_register_input_phone_number, "1390000");
            assertFalse(app.view(R.id.btn_get_identify_code).isEnabled());
            type(app, R.id.et_register_input_phone_number, "13900000009");
            app.await("the code button", () -> app.view(R.id.btn_get_identify_code).isEnabled());
            type(app, R.id.register_phone_login_imgcode_ed, Outside.captcha(app.server()));
            app.view(R.id.btn_get_identify_code).performClick();
            // The test waits for the SMS only to know the request reached the server; the code is
            // typed later from smsCode.
            app.await("the SMS", () -> Outside.sms(app.server(), "13900000009") != null);
            type(app, R.id.register_phone_login_password, "xinxing123");
            // a wrong code is refused by the server
            type(app, R.id.register_phone_login_identify_code_ed, "000000");
            // The terms box must be ticked for the submit to reach the server, which then refuses
            // the wrong code.
            app.view(R.id.register_cb_service_protocol).performClick();
            app.view(R.id.register_phone_login_sure).performClick();
            untilToast(app, "验证码错误");
            // no SMS came: the code is read out by a call instead
            app.clickText("收不到短信？获取语音验证码");
            // Confirms the voice-code dialog; the server then records a new code for the number,
            // which smsCode reads.
            app.clickText("确定");
            untilToast(app, "语音验证码已发送至13900000009");
            type(app, R.id.register_phone_login_identify_code_ed, smsCode(app, "13900000009"));
            app.view(R.id.register_phone_login_sure).performClick();
            app.followTo(RegisterSubmitActivity.class);
            // As in the other registration, the stored login info must not hold the password.
            assertFalse(MainApplication.getInstance().getPreferces().get("LOGIN_INFO").contains("xinxing123"));
            type(app, R.id.et_name, "赵总");
            type(app, R.id.et_company_name, "新星科技有限公司");
            app.view(R.id.btn_register_submit).performClick();
            app.followTo(MainPagerIndicatorActivity.class);
            // the new company's trial starts with the app's prompt
            app.untilShown("关闭");
            app.print();
            app.clickText("关闭");
            app.clickText("我");
            app.untilShown("新星科技有限公司");
            app.print();
        }
    }

    @Test
    public void anUpgradeWhoseCopyFailsKeepsTheStoredCompanies() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // the stored database of version 1 holds two companies in a table without this version's key column
            android.app.Application context = RuntimeEnvironment.getApplication();
            // The installed package is given version code 2, so the app sees a newer version at
            // launch and runs its upgrade.
            Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
            // The database is written through the app's own database name before launch, so the
            // app opens it as its stored data.
            android.database.sqlite.SQLiteDatabase old = context.openOrCreateDatabase(com.elvania.crm.data.constant.Common.DATABASE_NAME, 0, null);
            old.execSQL("DROP TABLE IF EXISTS tenant");
            // The old tenant table has only the name column.
            old.execSQL("CREATE TABLE tenant (servicesname VARCHAR)");
            old.execSQL("INSERT INTO tenant VALUES (?), (?)", new Object[]{"星辰网络有限公司", "晨光贸易有限公司"});
            // Database version 1 makes the app's helper upgrade it when it is opened.
            old.setVersion(1);
            old.close();
            app.launch();
            // The launch for a new version goes to the guide pages.
            app.followTo(com.elvania.crm.activity.GuidePageActivity.class);
            // both rows would get the same empty key, so the copy into the rebuilt table fails: the old rows stay
            assertEquals(2, android.database.DatabaseUtils.queryNumEntries(
                    com.elvania.crm.storage.DBHelper.getInstance().getReadableDatabase(), "tenant_temp"));
        }
    }
}
