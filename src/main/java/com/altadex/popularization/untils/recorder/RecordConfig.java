/*
 * Mutable settings read by the recorder: output format, channel mask, sample rate and encoding,
 * defaulting to PCM, mono, 16000 Hz and 16-bit. The public setters return this for chaining, while
 * format is set only within the package. getChannelCount and getEncoding turn the Android
 * constants into the counts used for frame and byte-rate arithmetic.
 */
package com.altadex.popularization.untils.recorder;

import android.media.AudioFormat;

/**
 * 录音配置：格式、声道、采样率、采样精度
 */
public class RecordConfig {

    public enum RecordFormat {
        PCM(".pcm"), WAV(".wav"), MP3(".mp3");

        final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }
    }

    private RecordFormat format = RecordFormat.PCM;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int sampleRate = 16000;
    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;

    public RecordConfig setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public RecordConfig setEncodingConfig(int encodingConfig) {
        this.encodingConfig = encodingConfig;
        return this;
    }

    public int getChannelCount() {
        // Any mask other than CHANNEL_IN_STEREO counts as one channel.
        return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    /**
     * 每个采样的位数（8 或 16），即 WAV 头里的 bitsPerSample
     */
    public int getEncoding() {
        // Every encoding other than 8-bit, float included, is reported as 16.
        return encodingConfig == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    int getSampleRate() {
        return sampleRate;
    }

    RecordFormat getFormat() {
        return format;
    }

    void setFormat(RecordFormat format) {
        this.format = format;
    }

    int getChannelConfig() {
        return channelConfig;
    }

    int getEncodingConfig() {
        return encodingConfig;
    }
}
