package com.altadex.popularization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altadex.popularization.R;
import com.altadex.popularization.TestServer;
import com.altadex.popularization.activity.answer_count.AnswerCountActivity;
import com.altadex.popularization.activity.audit.AuditActivity;
import com.altadex.popularization.custom.DownloadProgressDialog;
import com.altadex.popularization.untils.SharePreferencesUntil;
import com.altadex.popularization.view.CustomDialog;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The prompt asking for a signature, which the seeded account gets after the main screen
     * starts; tests that need the screen itself dismiss it first, and signature() follows it.
     */
    private static final String SIGN_TIP = "授权书未签名，请签名。\n请使用正楷体签名，笔画清晰。";
    private StandInServer server;
    /**
     * Kept from the latest start() so signature() can pause and resume that same main screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Granted before any activity is built, so the screens find these permissions already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", "android.permission.WRITE_MEDIA_STORAGE");
        server = TestServer.get();
        // Reset comes before signIn: expiredSignInGoesBackToLogin shows that a reset after signing
        // in leaves the session expired.
        server.reset();
        TestServer.signIn();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its first requests to
        // the server are already sent when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The showing dialog with that message, waited for. */
    private static AlertDialog dialog(String message) {
        // A one-element array, because the lambda may capture only effectively final locals but
        // must hand the match back out.
        AlertDialog[] found = new AlertDialog[1];
        TestServer.loop(() -> {
            // Every shown dialog is scanned each pass; dialogs without a message view are skipped,
            // and the text must match exactly, not by prefix.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(android.R.id.message);
                if (d.isShowing() && d instanceof AlertDialog && m != null && message.equals(m.getText().toString())) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        // Fails with the awaited text as its message if the loop gave up without a match.
        assertNotNull(message, found[0]);
        return found[0];
    }

    private static void click(Dialog d, int button) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button) : ((android.app.AlertDialog) d).getButton(button)).performClick();
        TestServer.loop(() -> true);
    }

    private Intent next(Activity a, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts; a null result makes the next line throw.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void profileAndAvatar() {
        MainActivity a = start();
        assertEquals("王建国 主任医师 市第一人民医院 心血管内科", text(a, R.id.tv_username) + " " + text(a, R.id.tv_level) + " "
                + text(a, R.id.tv_hospital) + " " + text(a, R.id.tv_department));
        // Glide.with must return the app's own request type, so the app's Glide setup is the one
        // in use.
        assertTrue(Glide.with(a) instanceof GlideRequests);
        // the main screen sets no back listener, so its title bar shows no 返回
        assertEquals(View.GONE, a.findViewById(R.id.nav_back).getVisibility());
        // the 48 px placeholder first, then the avatar fetched from the server, center-cropped to the 64 dp view
        ImageView icon = a.findViewById(R.id.iv_usericon);
        // The placeholder's width differs from the view's, so the bitmap's width matching the
        // view's width shows the server avatar has replaced it.
        TestServer.loop(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == icon.getWidth());
        assertEquals(icon.getWidth(), ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void countsAndTheirScreens() {
        MainActivity a = start();
        dialog(SIGN_TIP).dismiss();
        // The six counts from the seeded server, joined in the order total, speech, text, waiting,
        // passed, failed.
        assertEquals("12 5 7 4 5 3", String.join(" ", text(a, R.id.tv_answer_total), text(a, R.id.tv_speech_account), text(a, R.id.tv_text_count),
                text(a, R.id.tv_unaudit_count), text(a, R.id.tv_audited_count), text(a, R.id.tv_auditerror_count)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.view_video_order).getVisibility());
        // Each row gives the view to click, the screen it must open, the extra key and that key's
        // value; for the total, null means the key is present but holds null, which passes both
        // hasExtra and equals.
        Object[][] wiring = {{R.id.item_answer_total, AnswerCountActivity.class, "PROBLEM_TYPE", null},
                {R.id.item_speech_count, AnswerCountActivity.class, "PROBLEM_TYPE", 2},
                {R.id.item_text_count, AnswerCountActivity.class, "PROBLEM_TYPE", 1},
                {R.id.item_status_wait, AuditActivity.class, "AUDITSTATE", 1},
                {R.id.item_status_success, AuditActivity.class, "AUDITSTATE", 2},
                {R.id.item_status_failed, AuditActivity.class, "AUDITSTATE", 3},
                {R.id.speech_btn, QuestionsActivity.class, "QUESTION_TYPE", "QUESTION_TYPE_SPEECH"},
                {R.id.text_btn, QuestionsActivity.class, "QUESTION_TYPE", "QUESTION_TYPE_TEXT"}};
        for (Object[] w : wiring) {
            // Each click starts one screen, and next() consumes it, so the following row sees only
            // its own intent.
            a.findViewById((int) w[0]).performClick();
            Intent i = next(a, (Class<?>) w[1]);
            assertTrue(i.hasExtra((String) w[2]));
            assertEquals(w[3], i.getExtras().get((String) w[2]));
        }
    }

    @Test
    public void expiredSignInGoesBackToLogin() {
        // This second reset drops the session made in setUp, so the main screen's first request is
        // answered as expired.
        server.reset();
        MainActivity a = start();
        click(dialog("登录失效，请重新登录"), AlertDialog.BUTTON_POSITIVE);
        next(a, LoginActivity.class);
        assertFalse(SharePreferencesUntil.getInstance(a).isLogin());
        assertTrue(a.isFinishing());
    }

    @Test
    public void logout() {
        MainActivity a = start();
        a.findViewById(R.id.tv_logout).performClick();
        click(dialog("确定退出登录吗？"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        next(a, LoginActivity.class);
        assertFalse(SharePreferencesUntil.getInstance(a).isLogin());
    }

    @Test
    public void signature() {
        MainActivity a = start();
        // Confirming the prompt opens SignatureActivity, and its intent is used to build that
        // screen for real.
        click(dialog(SIGN_TIP), AlertDialog.BUTTON_POSITIVE);
        SignatureActivity s = Robolectric.buildActivity(SignatureActivity.class, next(a, SignatureActivity.class)).setup().get();
        // Submitting before anything is drawn only shows a toast and keeps the screen open.
        s.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        View pad = s.findViewById(R.id.signature_view);
        // A single stroke: down at (10,10), a move to (90,60) 10 ms later, and up there at 20 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 60, 0));
        s.findViewById(R.id.btn_submit).performClick();
        // The screen finishes once the upload is done, which is why the test waits on isFinishing.
        TestServer.loop(s::isFinishing);
        assertTrue(s.isFinishing());
        // The stored signature URL must lie under the API's files/ path, and the remainder must be
        // the key of a file the server holds.
        String url = server.signature(), files = server.apiUrl() + "files/";
        assertTrue(url, url.startsWith(files));
        assertNotNull(server.file(url.substring(files.length())));
        // back on the main screen the counts load again and no longer prompt
        controller.pause().resume();
        // Once the reloaded counts no longer ask for a signature, the latest dialog is the
        // screen's CustomDialog, and it ends up hidden.
        TestServer.loop(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    @Test
    public void updateDialogsAndDownload() {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        MainActivity a = null;
        // A fresh main screen is built each round, but the DownloadManager is shared, so requests
        // pile up: after type 1 there are 0, after type 2 there is 1, and after type 3 there are
        // 2, hence type - 1.
        for (int type = 1; type <= 3; type++) {
            server.setGlobalValue("" + type, "9.9.9");
            a = start();
            // The sign prompt is waited for but left open; the update dialog is found beside it by
            // its own message.
            dialog(SIGN_TIP);
            AlertDialog d = dialog("修复已知问题，提升使用体验。");
            // Only type 1 offers the negative button.
            assertEquals(type == 1 ? View.VISIBLE : View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            click(d, AlertDialog.BUTTON_POSITIVE);
            // 立即更新: type 1 does nothing, 2 and 3 download (3 also signs out)
            assertEquals(type - 1, shadowOf(dm).getRequestCount());
            assertEquals(type != 3, SharePreferencesUntil.getInstance(a).isLogin());
            Dialog progress = ShadowDialog.getLatestDialog();
            // For types 2 and 3, the latest dialog must be a showing DownloadProgressDialog.
            assertEquals(type != 1, progress instanceof DownloadProgressDialog && progress.isShowing());
        }
        // Robolectric's DownloadManager numbers downloads from 0: type 3's is 1
        assertEquals("http://downloads.example/download/%E5%90%8D%E5%8C%BB%E7%A7%91%E6%99%AE(9.9.9).apk",
                shadowOf(shadowOf(dm).getRequest(1)).getUri().toString());
        // the download's completion installs the APK through the FileProvider
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        TestServer.loop(() -> true);
        Intent install = shadowOf(a).getNextStartedActivity();
        // The content URI percent-encodes the file name, so it is decoded before being compared
        // with the readable name.
        assertEquals("content://com.altadex.popularization.provider/downloads/名医科普(9.9.9).apk", Uri.decode(install.getData().toString()));
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Picks 2030-01-05 09:05 and books; returns the confirmation. */
    private static AlertDialog book(VideoOrderActivity v) {
        // The date comes first, then the time. Calendar months count from 0, so month 0 with day 5
        // gives 2030-01-05.
        v.findViewById(R.id.choose_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 0, 5);
        click(date, DatePickerDialog.BUTTON_POSITIVE);
        v.findViewById(R.id.choose_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        click(time, TimePickerDialog.BUTTON_POSITIVE);
        v.findViewById(R.id.commit_order).performClick();
        // The confirmation lists date, time and place on separate lines, and the match must be
        // exact.
        return dialog("预约时间：\n2030-01-05\n09:05\n地点：示例大楼");
    }

    @Test
    public void videoVisit() throws Exception {
        MainActivity a = start();
        dialog(SIGN_TIP).dismiss();
        a.findViewById(R.id.video_btn).performClick();
        Intent order = next(a, VideoOrderActivity.class);
        String success = "预约成功，请等待工作人员与您联系。";

        // leaving while the booking is pending: its answer shows nothing on the closed screen
        ActivityController<VideoOrderActivity> left = Robolectric.buildActivity(VideoOrderActivity.class, order).setup();
        AlertDialog confirm = book(left.get());
        // The confirm click and the screen's pause, stop and destroy all happen while this thread
        // holds the server object's lock; the half-second sleep lets the request go out before the
        // teardown.
        synchronized (server) {
            click(confirm, AlertDialog.BUTTON_POSITIVE);
            Thread.sleep(500);
            left.pause().stop().destroy();
        }
        // After the lock is released, the server's answer is given time to arrive and the loop
        // runs once; no showing dialog may then carry the success message.
        Thread.sleep(1000);
        TestServer.loop(() -> true);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            assertFalse(d.isShowing() && m != null && success.equals(m.getText().toString()));
        }

        // A second screen built from the same intent books again, this time staying open.
        VideoOrderActivity v = Robolectric.buildActivity(VideoOrderActivity.class, order).setup().get();
        // Committing before a date and time are chosen gives a prompt instead of a booking.
        v.findViewById(R.id.commit_order).performClick();
        dialog("请选择日期和时间").dismiss();
        click(book(v), AlertDialog.BUTTON_POSITIVE);
        // Confirming the success dialog finishes the booking screen.
        click(dialog(success), AlertDialog.BUTTON_POSITIVE);
        assertTrue(v.isFinishing());
        // The newest visit is the list's last entry, and its doctor id, day, hours and place are
        // checked together as one string.
        JsonObject visit = server.visits().get(server.visits().size() - 1);
        assertEquals("1001 2030-01-05 09:05 示例大楼", visit.get("doctorId").getAsInt() + " " + visit.get("day").getAsString() + " "
                + visit.get("hours").getAsString() + " " + visit.get("local").getAsString());
    }
}
