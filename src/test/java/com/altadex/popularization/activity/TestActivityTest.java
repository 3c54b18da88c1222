/*
 * Robolectric tests drive TestActivity's recording screen with a synthetic microphone. setUp
 * grants RECORD_AUDIO, stops any recording still held by the shared RecordManager singleton, makes
 * ShadowAudioRecord return a sine tone and then builds the activity. Each test clicks the record
 * and stop buttons and lets time pass with waitMs. It then calls result(), which waits for the
 * toast naming the finished file, and checks the state text, the files on disk, the WAV or MP3
 * headers and the pixels AudioView draws. tearDown stops the recorder and removes the shadow
 * source so the next test starts from nothing.
 */
package com.altadex.popularization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RadioButton;

import com.altadex.popularization.R;
import com.altadex.popularization.TestServer;
import com.altadex.popularization.untils.recorder.RecordManager;

import java.io.File;
import java.io.FileInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode makes Bitmap and Canvas render real pixels, which drawnPixels counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {
    private TestActivity activity;

    /** The microphone hears a 16-bit sine tone. */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // RecordManager is a process-wide singleton, so a recording another test left running
        // would otherwise still hold the recorder here.
        RecordManager.getInstance().stop(); // a recording left running by another test
        // A one-element array lets the anonymous source advance the sample index across calls, so
        // the tone's phase continues from one read to the next.
        int[] t = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, low byte first; for example s = 8000
                // (0x1F40) gives 0x40 then 0x1F. The i + 1 bound leaves a trailing odd byte
                // unwritten.
                for (int i = off; i + 1 < off + size; i += 2) {
                    short s = (short) (8000 * Math.sin(t[0]++ * 0.3));
                    b[i] = (byte) s;
                    b[i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RecordManager.getInstance().stop();
        ShadowAudioRecord.clearSource();
    }

    /**
     * Busy-waits on real wall-clock time by handing TestServer.loop a condition that becomes true
     * once ms milliseconds have passed.
     */
    static void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestServer.loop(() -> System.currentTimeMillis() > end);
    }

    private File result() {
        // String.valueOf turns a missing toast into the text "null", so the wait keeps going
        // instead of throwing. substring(5) then drops exactly the five characters of the "录音文件："
        // prefix, leaving the path.
        TestServer.loop(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("录音文件："));
        return new File(ShadowToast.getTextOfLatestToast().substring(5));
    }

    @Test
    public void recordsWavAcrossPauseInOneFile() throws Exception {
        ((RadioButton) activity.findViewById(R.id.rb8K)).performClick();
        activity.btRecord.performClick();
        waitMs(400);
        assertEquals("RECORDING", activity.tvState.getText().toString());
        assertEquals("声音大小：75 dB", activity.tvSoundSize.getText().toString());

        activity.btRecord.performClick();
        waitMs(100);
        assertEquals("PAUSE", activity.tvState.getText().toString());
        // While paused, exactly one file should exist in RecordTest. Its length is taken now and
        // must stay the same over the next 300 ms.
        File[] files = activity.getExternalCacheDir().toPath().resolve("RecordTest").toFile().listFiles();
        assertEquals(1, files.length);
        long paused = files[0].length();
        waitMs(300);
        assertEquals("nothing written while paused", paused, files[0].length());

        activity.btRecord.performClick();
        waitMs(400);
        activity.btStop.performClick();
        File wav = result();
        // The file reported after stop is the one created before the pause, and the folder still
        // holds only it, so resuming appended to it rather than opening a second file.
        assertEquals(files[0], wav);
        assertEquals(1, wav.getParentFile().list().length);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
            AudioFormat f = in.getFormat();
            assertEquals(8000f, f.getSampleRate(), 0);
            assertEquals(16, f.getSampleSizeInBits());
            assertEquals(1, f.getChannels());
            // After the 44-byte WAV header, the data must be exactly two bytes per frame (16-bit
            // mono).
            assertEquals(wav.length() - 44, in.getFrameLength() * 2);
            // At 8000 samples/s × 2 bytes, 4000 bytes is 250 ms. The data must therefore exceed
            // the paused length by about that much, which only the 400 ms after resuming can
            // supply.
            assertTrue("resumed into the same file", in.getFrameLength() * 2 > paused + 4000);
        }
    }

    @Test
    public void mp3RecordingDrawsSpectrum() throws Exception {
        ((RadioButton) activity.findViewById(R.id.rbMp3)).performClick();
        activity.btRecord.performClick();
        waitMs(300);
        // More than 100 non-transparent pixels counts as a drawn spectrum.
        assertTrue(drawnPixels(activity.audioView) > 100);
        activity.btStop.performClick();
        File mp3 = result();
        assertTrue(mp3.getName().endsWith(".mp3"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(mp3)) {
            assertEquals(2, in.read(head));
        }
        // An MP3 frame header starts with 11 set bits: all of the first byte and the top three
        // bits of the second.
        assertTrue("MP3 frame sync", (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);

        // Index 1 of both style spinners is expected to draw nothing, so after a short wait the
        // view must render no pixels at all.
        activity.spUpStyle.setSelection(1); // STYLE_NOTHING
        activity.spDownStyle.setSelection(1);
        waitMs(50);
        assertEquals(0, drawnPixels(activity.audioView));
    }

    /**
     * Renders the view into a fresh transparent ARGB bitmap and counts every pixel whose value is
     * not 0.
     */
    private static int drawnPixels(AudioView view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        int n = 0;
        for (int p : px) if (p != 0) n++;
        return n;
    }
}
