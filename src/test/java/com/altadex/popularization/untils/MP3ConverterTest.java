/*
 * Tests MP3Converter. One test writes half a second of 16 kHz mono 16-bit tone as a WAV with
 * javax.sound, converts it, and walks the MP3 frame by frame, using each header's bitrate and
 * padding bit to find the next frame. The other test expects an IOException when the input is
 * plain text.
 */
package com.altadex.popularization.untils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MP3ConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Half a second of 16 kHz mono 16-bit tone, as the voice answer records it, becomes MPEG-2 layer III frames. */
    @Test
    public void convertsWavToMp3Frames() throws Exception {
        // 16000 bytes is 8000 samples of 16-bit audio, which is 0.5 s at 16 kHz.
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length; i += 2) {
            short s = (short) (8000 * Math.sin(i * 0.1));
            pcm[i] = (byte) s;
            pcm[i + 1] = (byte) (s >> 8);
        }
        File wav = tmp.newFile("a.wav"), mp3 = new File(tmp.getRoot(), "a.mp3");
        AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, wav);

        MP3Converter converter = new MP3Converter();
        assertFalse(converter.getLameVersion().isEmpty());
        converter.convertmp3(wav.getPath(), mp3.getPath());

        byte[] b = Files.readAllBytes(mp3.toPath());
        // MPEG-2 layer III bitrates by header index; index 0 is free format.
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int frames = 0, p = 0;
        while (p < b.length) {
            assertEquals("sync at " + p, 0xff, b[p] & 0xff);
            // The mask drops the protection bit. 0xf2 is binary 1111 0010: the last three sync
            // bits, version 10 (MPEG-2) and layer 01 (layer III).
            assertEquals("MPEG-2 layer III", 0xf2, b[p + 1] & 0xfe);
            // In MPEG-2, sample-rate index 2 means 16000 Hz.
            assertEquals("16 kHz", 2, (b[p + 2] >> 2) & 3);
            // MPEG-2 layer III frame length is 72000 × kbps / sample rate plus the padding bit.
            // For example, 32 kbps gives 72000 × 32 / 16000 = 144 bytes, or 145 with padding.
            p += 72000 * kbps[(b[p + 2] >> 4) & 15] / 16000 + ((b[p + 2] >> 1) & 1);
            frames++;
        }
        // The frames must tile the file exactly, with no partial frame or trailing bytes.
        assertEquals(b.length, p);
        // Each MPEG-2 layer III frame holds 576 samples, so 8000 samples need at least 8000 / 576
        // = 13 frames.
        assertTrue(frames >= 8000 / 576);
    }

    @Test
    public void rejectsWhatIsNotAWav() throws Exception {
        File text = tmp.newFile("a.txt");
        Files.write(text.toPath(), "not audio".getBytes());
        assertThrows(IOException.class, () -> new MP3Converter().convertmp3(text.getPath(), text.getPath() + ".mp3"));
    }
}
