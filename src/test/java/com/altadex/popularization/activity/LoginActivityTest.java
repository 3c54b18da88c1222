/*
 * Exercises sign-in and the pages reachable from the login screen against the test server, which
 * is reset before each test. The helpers type into fields, and clickUntilToast clicks a view and
 * then waits until a toast appears. login runs the whole flow: it requests a code, reads the code
 * the server issued, enters that code or a wrong one, ticks the agreement box and signs in.
 */
package com.altadex.popularization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.altadex.popularization.R;
import com.altadex.popularization.TestServer;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.untils.Constants;
import com.altadex.popularization.untils.SharePreferencesUntil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        server.reset();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        // With an always-true condition, loop idles the main looper once and returns, so only the
        // tasks posted during setup run.
        TestServer.loop(() -> true);
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void clickUntilToast(Activity a, int id) {
        // Resetting first keeps a toast left from an earlier click from ending the wait, so the
        // wait ends only on a toast from this click.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Waits up to 10 s; a timeout shows up as a failed assertion on the toast text in the
        // caller.
        TestServer.loop(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private LoginActivity login(boolean wrongCode) {
        LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.et_account, TestServer.PHONE);
        clickUntilToast(a, R.id.bt_getCode);
        // The issued code is read back from the server. %04d keeps leading zeros, so 42 becomes
        // 0042. The wrong code adds one modulo 10000, so 9999 becomes 0000, and it never equals
        // the real code.
        int code = Integer.parseInt(server.lastCode(TestServer.PHONE));
        type(a, R.id.et_pwd, String.format("%04d", wrongCode ? (code + 1) % 10000 : code));
        ((CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        clickUntilToast(a, R.id.bt_login);
        return a;
    }

    @Test
    public void getCodeShowsToastAndCountdown() {
        LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.et_account, TestServer.PHONE);
        clickUntilToast(a, R.id.bt_getCode);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        Button bt = a.findViewById(R.id.bt_getCode);
        // During the countdown the button stays disabled and its label shows the time left.
        assertFalse(bt.isEnabled());
        assertTrue(bt.getText().toString().startsWith("重新获取("));
        assertEquals(4, server.lastCode(TestServer.PHONE).length());
    }

    @Test
    public void getCodeWithoutNumberAsksForIt() {
        LoginActivity a = start(LoginActivity.class, null);
        // The toast is read without waiting, so the empty-number prompt is shown at once, before
        // any request.
        a.findViewById(R.id.bt_getCode).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInStoresUserAndOpensMain() {
        LoginActivity a = login(false);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // MainActivity is only requested, not built, so only the intent's target is checked.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharePreferencesUntil sp = SharePreferencesUntil.getInstance(a);
        assertTrue(sp.isLogin());
        // The name comes from the server's seeded doctor and is read back from the stored
        // preferences.
        assertEquals("王建国", sp.getUser().getDoctorInfo().getName());
        // doctor/* answers 403 without the stored token
        assertEquals("000000", Api.getInstance().answerCount(1001).blockingFirst().getCode());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        LoginActivity a = login(true);
        // The toast shows the server's message after a fixed prefix.
        assertEquals("登录失败：验证码错误", ShadowToast.getTextOfLatestToast());
        // A failed sign-in stores nothing and opens no screen.
        assertFalse(SharePreferencesUntil.getInstance(a).isLogin());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void agreementLinkOpensPage() {
        LoginActivity a = start(LoginActivity.class, null);
        a.findViewById(R.id.tv_agreement).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Constants.WEB_TYPE_AGREEMENT, intent.getStringExtra(Constants.WEB_TYPE));
        // The page URL is built from the API base URL, so it follows whatever port the server
        // started on.
        BeforeReadActivity page = start(BeforeReadActivity.class, intent);
        assertEquals(server.apiUrl() + "h5/agreement.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("用户使用协议", ((TextView) page.findViewById(R.id.nav_title)).getText().toString());
    }

    @Test
    public void applyRefusesEmptyFieldThenRegisters() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.bt_apply).performClick();
        ApplyEnterActivity a = start(ApplyEnterActivity.class, shadowOf(login).getNextStartedActivity());
        type(a, R.id.et_name, "李医生");
        // With only the name filled in, the form stops at the phone check, and the toast is read
        // without waiting.
        a.findViewById(R.id.bt_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13900000000");
        clickUntilToast(a, R.id.bt_getCode);
        type(a, R.id.et_code, server.lastCode("13900000000"));
        type(a, R.id.et_hospital, "市中心医院");
        type(a, R.id.et_department, "内科");
        type(a, R.id.et_level, "主治医师");
        // The refused attempt above sent nothing to the server.
        assertTrue(server.applications().isEmpty());
        clickUntilToast(a, R.id.bt_submit);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the form.
        assertTrue(a.isFinishing());
        assertEquals("李医生", server.applications().get(0).get("name").getAsString());
    }
}
