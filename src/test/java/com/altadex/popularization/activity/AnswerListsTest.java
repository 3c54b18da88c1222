/*
 * Drives the answer-list screens under Robolectric against the test server. Before each test the
 * server is reset and the seeded doctor signed in. start builds a screen, rows waits on the paused
 * main looper until a list holds an expected number of rows, and pull fakes a vertical drag over
 * the refresh layout to trigger a reload or a load-more. failLoadMore makes one load-more fail by
 * clearing the login flag. Expected texts are read back from server.answers(), so the assertions
 * follow the server's data rather than fixed strings.
 */
package com.altadex.popularization.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.altadex.popularization.R;
import com.altadex.popularization.TestServer;
import com.altadex.popularization.activity.answer_count.AnswerCountActivity;
import com.altadex.popularization.activity.audit.AnswerDetailActivity;
import com.altadex.popularization.activity.audit.AuditActivity;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.answer.AnswerRequesParams;
import com.altadex.popularization.api.models.questions.Question;
import com.altadex.popularization.untils.Constants;
import com.altadex.popularization.untils.SharePreferencesUntil;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The answer lists the main screen's counters open, and the answer detail behind their rows. */
@RunWith(RobolectricTestRunner.class)
public class AnswerListsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Each test starts from reset server data, so changes such as the resubmitted answer in
        // one test do not carry into another.
        server.reset();
        TestServer.signIn();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass fills in the target, so callers can pass an intent holding only extras, or one
        // captured from getNextStartedActivity; setup runs create through resume.
        T a = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Runs the tasks posted during setup; responses that arrive later are waited for in rows.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Waits for the list to hold n rows, then lays it out. */
    private static RecyclerView rows(Activity a, int id, int n) {
        RecyclerView rv = a.findViewById(id);
        // The count changes only after a response reaches the main looper, so this polls until it
        // matches or the loop's 10 s limit passes. The assert after it then reports a timeout as a
        // count mismatch.
        TestServer.loop(() -> rv.getAdapter().getItemCount() == n);
        assertEquals(n, rv.getAdapter().getItemCount());
        // Advancing the paused clock by 50 ms also runs delayed tasks queued after the data
        // change, so getChildAt returns bound rows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags a finger dy pixels (up < 0) over the list's refresh layout. */
    private static void pull(Activity a, int dy) {
        View layout = a.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y offset from the start point (100, 200), and all events
        // share one timestamp. For dy = -150 the y values are 200, 125, 50, 50, an upward drag.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, 200 + e[1], 0));
        }
    }

    /** A load-more while signed out fails (403); the user is signed in again afterwards. */
    private static void failLoadMore(Activity a, RecyclerView rv) {
        SharePreferencesUntil sp = SharePreferencesUntil.getInstance(a);
        // Only the login flag is cleared and the stored user stays, so setting the flag back at
        // the end restores the signed-in state without a new sign-in.
        sp.setLogin(false);
        // Scrolling far past the end leaves the list at its bottom, so the upward pull counts as a
        // load-more, not a refresh.
        rv.scrollBy(0, 100000);
        pull(a, -150);
        // Waits on the toast, because a failed load-more leaves the row count unchanged.
        TestServer.loop(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
        sp.setLogin(true);
    }

    @Test
    public void answerCountPagesAndOpensDetail() {
        List<JsonObject> answers = server.answers();
        AnswerCountActivity a = start(AnswerCountActivity.class, new Intent().putExtra("PROBLEM_TYPE", Constants.PROBLEM_TYPE_ALL));
        assertEquals("答题总数", text(a.findViewById(R.id.ccnavbar), R.id.nav_title));
        // The first page holds 10 rows. The later expectation of 12 rows with an empty third page
        // means the server holds 12 answers, so page 2 adds 2.
        RecyclerView rv = rows(a, R.id.rv_count_list, 10);
        // Row 0 matching answer 0 shows the list keeps the server's order.
        assertEquals(answers.get(0).get("answerTitle").getAsString(), text(rv.getChildAt(0), R.id.tv_question_title));
        assertEquals(answers.get(0).get("addTime").getAsString(), text(rv.getChildAt(0), R.id.tv_answer_time));

        // pulling up at the list's end appends page 2, also after a load-more that failed; an empty page 3 says so;
        // pulling down at the top reloads page 1
        failLoadMore(a, rv);
        // The retry after the failure still appends page 2, so the failed request did not move the
        // page counter on; otherwise it would fetch the empty page 3 and stay at 10.
        rv.scrollBy(0, 100000);
        pull(a, -150);
        rows(a, R.id.rv_count_list, 12);
        rv.scrollBy(0, 100000);
        pull(a, -150);
        // Page 3 is empty, so the toast is the only effect and the count stays 12.
        TestServer.loop(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(12, rv.getAdapter().getItemCount());
        // From the top, a downward pull refreshes and replaces the rows with page 1, so the count
        // drops back to 10 instead of growing.
        rv.scrollBy(0, -100000);
        pull(a, 150);
        rows(a, R.id.rv_count_list, 10);
        // Loading more after the refresh gives 12 again, so the refresh reset paging and cleared
        // the earlier end-of-data state.
        rv.scrollBy(0, 100000);
        pull(a, -150);
        rows(a, R.id.rv_count_list, 12).scrollBy(0, 100000);

        // After scrolling to the bottom, the last child holds the 12th answer, at index 11.
        View last = rv.getChildAt(rv.getChildCount() - 1);
        assertEquals(answers.get(11).get("answerTitle").getAsString(), text(last, R.id.tv_question_title));
        // The click only records an intent on the shadow; start then builds the detail screen from
        // that intent.
        last.performClick();
        AnswerDetailActivity d = start(AnswerDetailActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(answers.get(11).get("answerTitle").getAsString(), text(d.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(answers.get(11).get("answer").getAsString(), text(d.getWindow().getDecorView(), R.id.tv_answer));
        // Opened from the count list, the detail shows no right nav button. Opened from the
        // rejected list in the next test, nav_right opens the editor.
        assertEquals(View.GONE, d.findViewById(R.id.nav_right).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.nav_back).getVisibility());
        assertEquals("回答详情", text(d.getWindow().getDecorView(), R.id.nav_title));
    }

    @Test
    public void rejectedAnswersShowReasonAndReopenTheEditor() {
        // AUDITSTATE 3 lists the rejected answers; the loop checks that each of the first three
        // server answers has state 3.
        AuditActivity a = start(AuditActivity.class, new Intent().putExtra("AUDITSTATE", 3));
        RecyclerView rv = rows(a, R.id.rv_un_audit, 3);
        // The rejected rows are expected in the same order as the first three server answers.
        List<JsonObject> rejected = server.answers().subList(0, 3);
        Intent change = null;
        for (int i = 0; i < 3; i++) {
            JsonObject answer = rejected.get(i);
            assertEquals(3, answer.get("state").getAsInt());
            View row = rv.getChildAt(i);
            assertEquals(answer.get("remark").getAsString(), text(row, R.id.tv_audit_reason));
            // The reason button opens a dialog whose message is the remark. Dismissing it before
            // the row click means each round starts with no dialog open.
            row.findViewById(R.id.btn_show_reason).performClick();
            assertEquals(answer.get("remark").getAsString(),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();

            row.performClick();
            Intent detail = shadowOf(a).getNextStartedActivity();
            // The flag set by the rejected list gives the detail screen the nav_right button that
            // opens the editor.
            assertTrue(detail.getBooleanExtra("IS_UNAUDIT", false));
            AnswerDetailActivity d = start(AnswerDetailActivity.class, detail);
            assertEquals(answer.get("answer").getAsString(), text(d.getWindow().getDecorView(), R.id.tv_answer));
            d.findViewById(R.id.nav_right).performClick();
            Intent editor = shadowOf(d).getNextStartedActivity();
            // The editor gets the question from the answer's problemInfo. problemType 1 selects
            // the text editor, and any other type selects the speech editor.
            Question q = (Question) editor.getSerializableExtra("QUESTION_DATA");
            assertEquals(answer.getAsJsonObject("problemInfo").get("id").getAsInt(), q.getId());
            boolean text = q.getProblemType() == 1;
            assertEquals((text ? TextAnswerActivity.class : SpeechAnswerActivity.class).getName(), editor.getComponent().getClassName());
            assertEquals(text ? "QUESTION_TYPE_TEXT" : "QUESTION_TYPE_SPEECH", editor.getStringExtra("QUESTION_TYPE"));
            // Keeps the first answer's editor intent for the resubmission below.
            if (i == 0) change = editor;
        }

        // 修改 submitted changes the rejected answer: back to 待审核, no second answer
        int total = server.answers().size();
        // total was taken before the editor opens, so the size check below shows that the
        // resubmission edits in place rather than adding an answer.
        TextAnswerActivity t = start(TextAnswerActivity.class, change);
        ((TextView) t.findViewById(R.id.txtResult)).setText(new String(new char[150]).replace("\0", "改"));
        // The text set just before is 150 copies of 改, made by replacing the 150 NUL chars of a
        // new char array. Submitting opens a confirm dialog, and the idle lets it appear before
        // its positive button is clicked.
        t.findViewById(R.id.btn_submit).performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The editor finishes once the request completes, so waiting on isFinishing waits for the
        // server.
        TestServer.loop(t::isFinishing);
        assertEquals(total, server.answers().size());
        // The edited answer now comes first in the server's list and keeps its id. State 1 with an
        // empty remark shows it left the rejected state.
        JsonObject changed = server.answers().get(0);
        assertEquals(rejected.get(0).get("id"), changed.get("id"));
        assertEquals(1, changed.get("state").getAsInt());
        assertEquals("", changed.get("remark").getAsString());
        // A freshly opened rejected list has 2 rows, because the resubmitted answer no longer has
        // state 3.
        rows(start(AuditActivity.class, new Intent().putExtra("AUDITSTATE", 3)), R.id.rv_un_audit, 2);
    }

    @Test
    public void pendingListPagesAfterAFailedLoadMore() {
        // Commits seven answers, for problems 1 to 7. The list later reads 10 rows and then 11
        // after page 2, which means the server already held 4 pending answers.
        int doctorId = SharePreferencesUntil.getInstance(RuntimeEnvironment.getApplication()).getUser().getDoctorInfo().getDoctorId();
        for (int id = 1; id <= 7; id++) {
            AnswerRequesParams answer = new AnswerRequesParams();
            answer.setProblemId(id);
            answer.setDoctorId(doctorId);
            answer.setAnswer("回答" + id);
            // blockingFirst waits for each commit on the test thread before sending the next.
            Api.getInstance().commitAnswer(answer).blockingFirst();
        }
        // AUDITSTATE 1 lists the pending answers, the state the resubmitted answer took in the
        // previous test.
        AuditActivity a = start(AuditActivity.class, new Intent().putExtra("AUDITSTATE", 1));
        RecyclerView rv = rows(a, R.id.rv_un_audit, 10);
        // The retry after the failed load-more appends the 11th row, so the failure did not skip
        // page 2.
        failLoadMore(a, rv);
        rv.scrollBy(0, 100000);
        pull(a, -150);
        rows(a, R.id.rv_un_audit, 11);
    }
}
