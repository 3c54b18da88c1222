/*
 * Tests the RecordManager singleton against ShadowAudioRecord. startPcm initialises it, points it
 * at a cache folder and starts a default PCM recording. Because the singleton outlives each test,
 * tearDown stops it and clears both its state listener and the shadow source. One test sets the
 * result listener only after stop() and expects the file to arrive on the main looper's thread.
 * The other makes every read fail, then expects an error message, a fall back to IDLE and a
 * working restart.
 */
package com.altadex.popularization.untils.recorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.altadex.popularization.TestServer;
import com.altadex.popularization.untils.recorder.listener.RecordStateListener;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
    private final RecordManager manager = RecordManager.getInstance();

    @After
    public void tearDown() {
        manager.stop();
        manager.setRecordStateListener(null);
        ShadowAudioRecord.clearSource();
    }

    private void startPcm() {
        manager.init(RuntimeEnvironment.getApplication(), false);
        // Record files go to a "Record" folder in the app cache, so each run writes inside the
        // test sandbox.
        manager.changeRecordDir(RuntimeEnvironment.getApplication().getCacheDir() + "/Record/");
        manager.changeRecordConfig(new RecordConfig()); // PCM, mono, 16 kHz, 16 bit
        manager.start();
    }

    /** As SpeechAnswerActivity does: the result listener is set only after stop() returns. */
    @Test
    public void resultReachesListenerSetAfterStop() {
        startPcm();
        long end = System.currentTimeMillis() + 300;
        TestServer.loop(() -> System.currentTimeMillis() > end);
        manager.stop();
        // One-element arrays let the listener lambda hand back the file and the calling thread.
        File[] result = new File[1];
        Thread[] thread = new Thread[1];
        manager.setRecordResultListener(file -> {
            result[0] = file;
            thread[0] = Thread.currentThread();
        });
        TestServer.loop(() -> result[0] != null);
        assertSame(getMainLooper().getThread(), thread[0]);
        // 300 ms of 16 kHz 16-bit mono is 0.3 × 16000 × 2 = 9600 bytes, so a file over 6000 bytes
        // shows audio was actually captured.
        assertTrue("300 ms of 16 kHz 16-bit PCM", result[0].getName().endsWith(".pcm") && result[0].length() > 6000);
    }

    @Test
    public void readErrorIsReportedAndRecordingCanStartAgain() {
        String[] error = new String[1];
        manager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
            }

            @Override
            public void onError(String e) {
                error[0] = e;
            }
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Every read reports ERROR_INVALID_OPERATION, so recording fails on its first
                // read.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        startPcm();
        TestServer.loop(() -> error[0] != null);
        assertTrue(error[0], error[0].contains("录音读取失败"));
        assertEquals(RecordHelper.RecordState.IDLE, manager.getState());

        // Drops the failing source so the restarted recording no longer reads errors.
        ShadowAudioRecord.clearSource();
        manager.start();
        // start() is expected to switch to RECORDING before it returns.
        assertEquals(RecordHelper.RecordState.RECORDING, manager.getState());
    }
}
