/*
 * Robolectric tests for answering by voice. They cover recording, pausing and resuming, the
 * 90-second minimum, the back-key confirmation, restarting the recognizer after an error, and
 * passing the text and WAV file to the check screen. They also test question switching and the
 * reference-answer popup, the check screen's MP3 upload and the deletion of the upload when the
 * server refuses the answer, and JsonParser's joining of words. Recording time is simulated by
 * advancing the main looper's clock. Recognizer callbacks are driven through private fields
 * reached by reflection.
 */
package com.altadex.popularization.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altadex.popularization.R;
import com.altadex.popularization.TestServer;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.questions.Question;
import com.altadex.popularization.untils.iflyUtil.JsonParser;
import com.google.gson.JsonObject;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class SpeechAnswerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private int doctorId;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK, Manifest.permission.FOREGROUND_SERVICE);
        server = TestServer.get();
        server.reset();
        doctorId = TestServer.signIn().getDoctorInfo().getDoctorId();
    }

    /** The open voice questions, as QuestionsActivity lists them (the first two seeded with reference answers). */
    private List<Question> voiceQuestions() {
        // Three calls in the popup test fetch the same listing, so positions 0, 1 and 2 stay
        // comparable across calls.
        return Api.getInstance().questions(doctorId, 0, 2).blockingFirst().getInfos().getList();
    }

    private ActivityController<SpeechAnswerActivity> answer(Question q) {
        Intent intent = new Intent(app, SpeechAnswerActivity.class).putExtra("QUESTION_DATA", q).putExtra("QUESTION_TYPE", "QUESTION_TYPE_SPEECH");
        ActivityController<SpeechAnswerActivity> c = Robolectric.buildActivity(SpeechAnswerActivity.class, intent).setup();
        // Robolectric leaves its windows marked invisible, so a Chronometer never ticks; tell the views they are seen
        c.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Runs what setup and the visibility change posted before the test touches the screen.
        shadowOf(getMainLooper()).idle();
        return c;
    }

    private static void click(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Every view whose text contains the given text is collected; the first is clicked, and no
        // match makes get(0) throw.
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void record(Duration d) {
        // Only moves the main looper's clock forward by d; nothing is recorded, but the screen's
        // Chronometer and timers see that much time pass.
        shadowOf(getMainLooper()).idleFor(d);
    }

    /** A private field of the screen: its recognizer, or the listener it gives the recognizer. */
    private static Object field(SpeechAnswerActivity a, String name) throws Exception {
        // getDeclaredField sees only fields declared on SpeechAnswerActivity itself, not inherited
        // ones.
        Field f = SpeechAnswerActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    /** The recognizer hears text in the current session. */
    private static void recognize(SpeechAnswerActivity a, String text) throws Exception {
        ((RecognizerListener) field(a, "mRecognizerListener")).onResult(
                new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"sc\":0,\"w\":\"" + text + "\"}]}]}"), false);
    }

    /** Pauses at 91 s or more, finishes, and returns the check screen's intent. */
    private static Intent finishRecording(SpeechAnswerActivity a, TextView button) {
        // Pausing opens a dialog whose positive button finishes. The check screen opens only when
        // the recorded time meets the minimum, so the test waits until an intent is queued; peek
        // leaves it in the queue for the get.
        button.performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TestServer.loop(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void recordPauseResumeAndFinishOpensCheck() throws Exception {
        Question q = voiceQuestions().get(0);
        try (ActivityController<SpeechAnswerActivity> c = answer(q)) {
            SpeechAnswerActivity a = c.get();
            TextView button = a.findViewById(R.id.bt_speech_btn);
            // The first click starts recording and relabels the button.
            button.performClick();
            assertEquals("暂停/结束", button.getText().toString());
            recognize(a, "第一次");
            record(Duration.ofSeconds(30));

            // pause: finishing under 90 s is refused, the only way on is to resume
            button.performClick();
            assertEquals("已暂停", button.getText().toString());
            dialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("录音时长不足1分钟30秒，请您继续录制", dialogMessage());
            dialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("暂停/结束", button.getText().toString());

            // back while recording asks first; "继续录音" stays
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(getMainLooper()).idle();
            assertEquals("是否退出？", dialogMessage());
            dialogButton(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(a.isFinishing());

            // a session that ends in an error (front silence timeout) is started again while recording
            SpeechRecognizer asr = (SpeechRecognizer) field(a, "mAsr");
            asr.stopListening();
            ((RecognizerListener) field(a, "mRecognizerListener")).onError(new SpeechError(10118));
            assertTrue(asr.isListening());

            // 30 s before the pause plus 61 s now gives 91 s, past the 90-second minimum; the
            // dialogs in between did not move the clock.
            record(Duration.ofSeconds(61));
            Intent check = finishRecording(a, button);
            assertEquals(SpeechCheckActivity.class.getName(), check.getComponent().getClassName());
            assertEquals("QUESTION_TYPE_SPEECH", check.getStringExtra("QUESTION_TYPE"));
            assertEquals(q.getId(), ((Question) check.getSerializableExtra("QUESTION_DATA")).getId());
            // ROC_RES carries what was recognized during this recording.
            assertEquals("第一次", check.getStringExtra("ROC_RES"));
            byte[] wav = Files.readAllBytes(new File(check.getStringExtra("RECORD_PATH")).toPath());
            // The file at RECORD_PATH must begin with the 44 header bytes sent as WAV_HEAD, and
            // those begin with RIFF.
            assertArrayEquals(check.getByteArrayExtra("WAV_HEAD"), Arrays.copyOf(wav, 44));
            assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));

            // back from the check screen, a new recording passes on only its own text
            button.performClick();
            recognize(a, "第二次");
            record(Duration.ofSeconds(91));
            assertEquals("第二次", finishRecording(a, button).getStringExtra("ROC_RES"));
        }
    }

    @Test
    public void answerPopupNextQuestionAndBeforeRead() {
        // The first question is opened, and the next two are the ones 换一题 should bring in turn.
        Question q = voiceQuestions().get(0), next = voiceQuestions().get(1), third = voiceQuestions().get(2);
        try (ActivityController<SpeechAnswerActivity> c = answer(q)) {
            SpeechAnswerActivity a = c.get();
            TextView title = a.findViewById(R.id.tv_question_title);
            assertEquals(q.getTitle(), title.getText().toString());

            // 换一题: the server's next open voice question takes its place, with its own answer
            click(a, "换一题");
            // The title changes only after the server answers, so the test waits for it.
            TestServer.loop(() -> title.getText().toString().equals(next.getTitle()));
            assertEquals(next.getTitle(), title.getText().toString());
            a.findViewById(R.id.bt_show_answer).performClick();
            PopupWindow pop = shadowOf(app).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            // The popup shows the reference answer of the question now on screen, not of the one
            // opened.
            assertEquals(next.getSfAnswer(), ((TextView) pop.getContentView().findViewById(R.id.tv_answer)).getText().toString());
            // the popup lies above its button and below the question and the 换一题 row
            shadowOf(getMainLooper()).idle();
            ArrayList<View> change = new ArrayList<>();
            a.getWindow().getDecorView().findViewsWithText(change, "换一题", View.FIND_VIEWS_WITH_TEXT);
            int[] popup = new int[2], row = new int[2], button = new int[2];
            pop.getContentView().getLocationOnScreen(popup);
            change.get(0).getLocationOnScreen(row);
            a.findViewById(R.id.bt_show_answer).getLocationOnScreen(button);
            // In screen coordinates, the popup's top is at or below the bottom of the 换一题 row, and
            // its bottom is at or above the button's top.
            assertTrue(popup[1] >= row[1] + change.get(0).getHeight());
            assertTrue(popup[1] + pop.getContentView().getHeight() <= button[1]);
            // A second press of the same button closes the popup.
            a.findViewById(R.id.bt_show_answer).performClick();
            assertFalse(pop.isShowing());

            click(a, "先看后读须知");
            Intent read = shadowOf(a).getNextStartedActivity();
            assertEquals(BeforeReadActivity.class.getName(), read.getComponent().getClassName());
            assertEquals("WEB_TYPE_BEFORE_READ", read.getStringExtra("WEB_TYPE"));

            // recording shows the answer by itself and keeps the user on the screen
            a.findViewById(R.id.bt_speech_btn).performClick();
            // Starting to record opens the answer popup without a press of its button.
            assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
            click(a, "先看后读须知");
            assertEquals("录音中，禁止跳转", ShadowToast.getTextOfLatestToast());
            // While recording, the read-first link only shows a toast and starts nothing.
            assertNull(shadowOf(a).getNextStartedActivity());

            // 换一题 to a question without an answer closes the shown answer and hides its button
            PopupWindow shown = shadowOf(app).getLatestPopupWindow();
            click(a, "换一题");
            TestServer.loop(() -> title.getText().toString().equals(third.getTitle()));
            // The third question has no reference answer, so the open popup closes and the answer
            // button becomes invisible.
            assertEquals("无", third.getHasAnswer());
            assertFalse(shown.isShowing());
            assertEquals(View.INVISIBLE, a.findViewById(R.id.bt_show_answer).getVisibility());
        }
    }

    /** A check screen as SpeechAnswerActivity opens it, for q, with one second of 16 kHz mono tone. */
    private ActivityController<SpeechCheckActivity> check(Question q) throws Exception {
        // One second of 16 kHz 16-bit mono audio is 16000 samples of 2 bytes each, 32000 bytes in
        // all, filled with a 440 Hz sine wave at amplitude 8000.
        byte[] pcm = new byte[32000];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
            // Each sample is stored low byte first, the little-endian order WAV data uses.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        // The header describes exactly this data: its length, 16000 Hz, 1 channel and 16 bits per
        // sample.
        byte[] head = WavUtils.generateWavFileHeader(pcm.length, 16000, 1, 16);
        File wav = new File(app.getCacheDir(), "record.wav");
        Files.write(wav.toPath(), head);
        // The header is written first and the samples appended, so the file is the header followed
        // by the data, as the recording screen leaves it.
        Files.write(wav.toPath(), pcm, java.nio.file.StandardOpenOption.APPEND);
        Intent intent = new Intent(app, SpeechCheckActivity.class).putExtra("RECORD_PATH", wav.getPath())
                .putExtra("QUESTION_TYPE", "QUESTION_TYPE_SPEECH").putExtra("QUESTION_DATA", q).putExtra("WAV_HEAD", head).putExtra("ROC_RES", "");
        ActivityController<SpeechCheckActivity> c = Robolectric.buildActivity(SpeechCheckActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    @Test
    public void submitUploadsMp3AndStoresVoiceAnswer() throws Exception {
        Question q = voiceQuestions().get(0);
        try (ActivityController<SpeechCheckActivity> c = check(q)) {
            SpeechCheckActivity a = c.get();
            assertEquals("问题：" + q.getTitle(), ((TextView) a.findViewById(R.id.tv_question_title)).getText().toString());
            a.findViewById(R.id.bt_submit).performClick();
            // Upload and commit happen off the test thread, so the test waits until the success
            // screen is queued.
            TestServer.loop(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent done = shadowOf(a).getNextStartedActivity();
            assertEquals(SubmitSuccessActivity.class.getName(), done.getComponent().getClassName());
            assertEquals("QUESTION_TYPE_SPEECH", done.getStringExtra("QUESTION_TYPE"));
            assertTrue(a.isFinishing());
            JsonObject stored = server.answers().get(0);
            assertEquals(q.getId(), stored.getAsJsonObject("problemInfo").get("id").getAsInt());
            // Voice answers are stored with type 2.
            assertEquals(2, stored.get("type").getAsInt());
            String url = stored.get("url").getAsString();
            String domain = server.apiUrl() + "files/";
            assertTrue(url, url.startsWith(domain));
            byte[] mp3 = server.file(url.substring(domain.length()));
            assertNotNull(mp3);
            // The uploaded bytes must start like an MP3: either a frame-sync byte of 0xff or an
            // ID3 tag.
            assertTrue((mp3[0] & 0xff) == 0xff || new String(mp3, 0, 3, "US-ASCII").equals("ID3"));
        }
    }

    @Test
    public void commitRefusedAfterUploadDeletesTheFile() throws Exception {
        Question gone = voiceQuestions().get(0);
        // The server has no question with id 999, so it refuses the commit after the file is
        // uploaded.
        gone.setId(999);
        try (ActivityController<SpeechCheckActivity> c = check(gone)) {
            SpeechCheckActivity a = c.get();
            // The storage key the upload is expected to use, made from the question id, the doctor
            // id and the file name.
            String key = "voice_999_" + doctorId + "_record.mp3";
            a.findViewById(R.id.bt_submit).performClick();
            // The file first appears on the server; the test then waits until it is deleted and a
            // toast has been shown.
            TestServer.loop(() -> server.file(key) != null);
            assertNotNull("uploaded", server.file(key));
            TestServer.loop(() -> server.file(key) == null && ShadowToast.getTextOfLatestToast() != null);
            assertNull("deleted", server.file(key));
            assertEquals("请稍后再试，问题不存在", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            // No answer for question 999 is stored, and no next screen opens.
            assertTrue(server.answers().stream().noneMatch(x -> x.getAsJsonObject("problemInfo").get("id").getAsInt() == 999));
        }
    }

    @Test
    public void parserJoinsTheBestScoredCandidateOfEachWord() {
        // The first word has two candidates with scores 58 and 70; the 70 one, 北京, is kept, and
        // the single candidates of the other words are joined after it.
        String json = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":\"58\",\"w\":\"东京\"},{\"sc\":\"70\",\"w\":\"北京\"}]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"到上海\"}]},{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"。\"}]}]}";
        assertEquals("北京到上海。", JsonParser.parseGrammarResult(json));
        assertEquals("北京到上海。", JsonParser.parseLocalGrammarResult(json));
        // An empty word list and text that is not JSON both give an empty string rather than an
        // exception.
        assertEquals("", JsonParser.parseGrammarResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"));
        assertEquals("", JsonParser.parseGrammarResult("识别失败"));
    }
}
