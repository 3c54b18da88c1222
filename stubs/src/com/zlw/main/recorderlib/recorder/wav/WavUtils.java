// Stand-in for WavUtils of the com.zlw.main.recorderlib audio recorder library (not served by any
// registry here): builds the 44-byte RIFF/WAVE header for PCM data and puts it in front of a PCM file.
package com.zlw.main.recorderlib.recorder.wav;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WavUtils {

    /** Header of a PCM WAV file holding dataLength bytes of samples. */
    public static byte[] generateWavFileHeader(int dataLength, int sampleRate, int channels, int bitsPerSample) {
        int blockAlign = channels * bitsPerSample / 8;
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        return b.array();
    }

    /** Inserts header before the PCM data already in file. */
    public static void writeHeader(File file, byte[] header) {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            byte[] data = new byte[(int) f.length()];
            f.readFully(data);
            f.seek(0);
            f.write(header);
            f.write(data);
        } catch (IOException e) {
            Log.e("WavUtils", "writeHeader " + file, e);
        }
    }
}
