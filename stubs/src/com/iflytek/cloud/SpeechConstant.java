// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechConstant: the parameter names the app sets.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String ACCENT = "accent";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String LANGUAGE = "language";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
}
