package com.altadex.popularization.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.altadex.popularization.R;
import com.altadex.popularization.TestServer;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.questions.Question;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The question lists of the main screen's answer buttons, the text answer and its submit-success screen. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsAndTextAnswerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * The signed-in doctor's id, needed by the direct API call in textAnswer().
     */
    private int doctorId;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        server = TestServer.get();
        server.reset();
        doctorId = TestServer.signIn().getDoctorInfo().getDoctorId();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass fills in the component, so callers pass only an intent with extras.
        T a = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
        // Runs the tasks the screen posted during setup, such as the handling of its first
        // responses.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Runs the main looper, frames included, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        TestServer.loop(() -> {
            // Unlike idle(), idleFor advances the clock by 20 ms each pass, so frame callbacks and
            // RecyclerView animations get to run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
        // Asserted again so the test fails here, not later, if the loop stopped before the
        // condition held.
        assertTrue(condition.getAsBoolean());
    }

    private static String title(RecyclerView rv, int row) {
        // getChildAt counts laid-out rows, not adapter positions; before layout it returns null,
        // which until() treats as not yet.
        View v = rv.getChildAt(row);
        return v == null ? null : ((TextView) v.findViewById(R.id.tv_question_title)).getText().toString();
    }

    @Test
    public void questionListsChangeBatchSkipAndOpenTheEditor() {
        QuestionsActivity a = start(QuestionsActivity.class, new Intent().putExtra("QUESTION_TYPE", "QUESTION_TYPE_TEXT"));
        RecyclerView rv = a.findViewById(R.id.rv_questions);
        until(() -> "感冒了需要吃抗生素吗？".equals(title(rv, 0)));
        // The seeded text list holds four questions.
        assertEquals(4, rv.getAdapter().getItemCount());
        a.findViewById(R.id.btn_change).performClick();
        // Change batch replaces the list, so the first row's title changes.
        until(() -> "体检发现血脂偏高怎么办？".equals(title(rv, 0)));
        // the question skipped leaves the list; the server's next one (already shown here) is not added twice
        rv.getChildAt(0).findViewById(R.id.skip_this_question).performClick();
        // Both the adapter and the laid-out rows must drop to three before the titles are read.
        until(() -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() == 3);
        assertEquals(Arrays.asList("经常失眠应该如何调理？", "儿童发烧什么时候需要去医院？", "感冒了需要吃抗生素吗？"),
                Arrays.asList(title(rv, 0), title(rv, 1), title(rv, 2)));
        rv.getChildAt(0).performClick();
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(TextAnswerActivity.class.getName(), editor.getComponent().getClassName());
        // The first row after the skip carries question id 3 and the text type into the editor.
        assertEquals(3, ((Question) editor.getSerializableExtra("QUESTION_DATA")).getId());
        assertEquals("QUESTION_TYPE_TEXT", editor.getStringExtra("QUESTION_TYPE"));

        QuestionsActivity s = start(QuestionsActivity.class, new Intent().putExtra("QUESTION_TYPE", "QUESTION_TYPE_SPEECH"));
        RecyclerView srv = s.findViewById(R.id.rv_questions);
        until(() -> "高血压患者日常饮食需要注意什么？".equals(title(srv, 0)));
        // In the speech list, the first row shows the answer icon and the third does not.
        assertEquals(View.VISIBLE, srv.getChildAt(0).findViewById(R.id.iv_icon_answer).getVisibility());
        assertEquals(View.GONE, srv.getChildAt(2).findViewById(R.id.iv_icon_answer).getVisibility());
        srv.getChildAt(0).performClick();
        editor = shadowOf(s).getNextStartedActivity();
        assertEquals(SpeechAnswerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("QUESTION_TYPE_SPEECH", editor.getStringExtra("QUESTION_TYPE"));
    }

    private TextAnswerActivity textAnswer() {
        // Takes the first question of that API listing, blocking until it arrives; this is the one
        // with the title checked after submitting.
        Question q = Api.getInstance().questions(doctorId, 2, 1).blockingFirst().getInfos().getList().get(0);
        return start(TextAnswerActivity.class, new Intent().putExtra("QUESTION_DATA", q).putExtra("QUESTION_TYPE", "QUESTION_TYPE_TEXT"));
    }

    private static String repeat(String s, int n) {
        // new char[n] holds n NUL characters, and each one is replaced by s, so repeat("短", 149)
        // is 149 characters long.
        return new String(new char[n]).replace("\0", s);
    }

    /** Types the answer, submits it and confirms when asked to. */
    private static void submit(TextAnswerActivity a, String answer) {
        ((EditText) a.findViewById(R.id.txtResult)).setText(answer);
        // The counter follows setText at once and counts characters.
        assertEquals("当前字数：" + answer.length(), ((TextView) a.findViewById(R.id.text_count)).getText().toString());
        a.findViewById(R.id.btn_submit).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // From 150 characters up, a confirmation showing text_submit_tip appears and is accepted.
        // Below that, the latest dialog is left for the caller to read.
        if (answer.length() >= 150) {
            assertEquals(a.getString(R.string.text_submit_tip), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void textAnswerChecksLengthSubmitsAndGoesOn() {
        TextAnswerActivity a = textAnswer();
        // The count before submitting, so the test can check that exactly one answer is added.
        int stored = server.answers().size();
        submit(a, repeat("短", 149));
        // 149 characters falls one short and gets the shortfall dialog, with no request sent.
        assertEquals("字数不足150字", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // 150 blanks pass the count but not the server, whose message is shown
        submit(a, repeat(" ", 150));
        until(() -> "请稍后再试，回答内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // A refused answer opens no next screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // The phrase is 9 characters, and 17 copies make 153, which is past the 150 minimum.
        String answer = repeat("多喝水，注意休息。", 17);
        submit(a, answer);
        until(() -> a.isFinishing());
        // The new answer is expected at index 0 of the server's list.
        JsonObject saved = server.answers().get(0);
        assertEquals(stored + 1, server.answers().size());
        assertEquals(answer, saved.get("answer").getAsString());
        // Text answers are stored with type 1; the speech test expects type 2 for voice answers.
        assertEquals(1, saved.get("state").getAsInt());
        assertEquals(1, saved.get("type").getAsInt());
        assertEquals("感冒了需要吃抗生素吗？", saved.getAsJsonObject("problemInfo").get("title").getAsString());
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(SubmitSuccessActivity.class.getName(), done.getComponent().getClassName());

        // Continue must reopen the text question list, and back home must open the main screen
        // with no question type.
        Object[][] buttons = {{R.id.btn_continue, QuestionsActivity.class}, {R.id.btn_back_home, MainActivity.class}};
        for (Object[] b : buttons) {
            // Each round builds a new screen from a copy of the same intent, so the first round's
            // use cannot change the second's extras.
            SubmitSuccessActivity s = start(SubmitSuccessActivity.class, new Intent(done));
            s.findViewById((Integer) b[0]).performClick();
            Intent next = shadowOf(s).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
            assertEquals(b[1] == MainActivity.class ? null : "QUESTION_TYPE_TEXT", next.getStringExtra("QUESTION_TYPE"));
            assertTrue(s.isFinishing());
        }
    }

    @Test
    public void holdToTalkShowsThePopupWhileHeld() {
        TextAnswerActivity a = textAnswer();
        View talk = a.findViewById(R.id.ib_speech_btn);
        // Both touch events share this down time, so they form one gesture lasting 500 ms.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals("请开始说话", ShadowToast.getTextOfLatestToast());
        // Pressing the button shows a popup and a toast, and lifting the finger hides the popup
        // again.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(getMainLooper()).idle();
        assertFalse(pop.isShowing());
        // nothing can be recognized here, so the answer stays empty
        assertEquals("", ((TextView) a.findViewById(R.id.txtResult)).getText().toString());
    }
}
