/* JNI for com.altadex.popularization.untils.MP3Converter: encodes a PCM WAV file to MP3 with LAME. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <lame/lame.h>

#define SAMPLES 4096

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static int le16(const unsigned char *p) { return p[0] | p[1] << 8; }

/* Reads the header up to the "data" chunk; returns an error text or NULL. */
static const char *read_header(FILE *in, int *channels, int *rate, int *bits, uint32_t *size) {
    unsigned char h[12], c[8], fmt[16];
    if (fread(h, 1, 12, in) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return "not a RIFF/WAVE file";
    *channels = 0;
    for (;;) {
        if (fread(c, 1, 8, in) != 8) return "no data chunk";
        *size = le32(c + 4);
        if (!memcmp(c, "data", 4)) break;
        if (!memcmp(c, "fmt ", 4)) {
            if (*size < 16 || fread(fmt, 1, 16, in) != 16) return "bad fmt chunk";
            if (le16(fmt) != 1) return "not PCM";
            *channels = le16(fmt + 2);
            *rate = (int) le32(fmt + 4);
            *bits = le16(fmt + 14);
            *size -= 16;
        }
        if (fseek(in, *size + (*size & 1), SEEK_CUR)) return "bad chunk";
    }
    if (*channels < 1 || *channels > 2 || (*bits != 8 && *bits != 16) || *rate <= 0) return "only 8/16-bit mono/stereo PCM";
    return NULL;
}

static const char *encode(FILE *in, FILE *out, int channels, int rate, int bits, uint32_t left) {
    unsigned char raw[SAMPLES * 2 * 2], mp3[SAMPLES * 5 / 4 + 7200];
    short pcm[SAMPLES * 2];
    const char *err = NULL;
    int frame = channels * bits / 8, w;
    lame_t lame = lame_init();
    if (!lame) return "lame_init failed";
    lame_set_in_samplerate(lame, rate);
    lame_set_num_channels(lame, channels);
    if (channels == 1) lame_set_mode(lame, MONO);
    if (lame_init_params(lame) < 0) err = "LAME rejected the parameters";
    while (!err && left >= (uint32_t) frame) {
        size_t want = (uint32_t) (SAMPLES * frame) < left ? (size_t) SAMPLES * frame : left;
        size_t got = fread(raw, 1, want - want % frame, in);
        int n = (int) (got / frame), i;
        if (n == 0) break; /* file shorter than its header says */
        left -= got;
        for (i = 0; i < n * channels; i++)
            pcm[i] = bits == 16 ? (short) (raw[2 * i] | raw[2 * i + 1] << 8) : (short) ((raw[i] - 128) << 8);
        w = channels == 2 ? lame_encode_buffer_interleaved(lame, pcm, n, mp3, sizeof mp3)
                          : lame_encode_buffer(lame, pcm, pcm, n, mp3, sizeof mp3);
        if (w < 0 || fwrite(mp3, 1, w, out) != (size_t) w) err = "encoding failed";
    }
    if (!err) {
        w = lame_encode_flush(lame, mp3, sizeof mp3);
        if (w < 0 || fwrite(mp3, 1, w, out) != (size_t) w) err = "encoding failed";
        else lame_mp3_tags_fid(lame, out); /* fills in the Info frame LAME left room for */
    }
    lame_close(lame);
    return err;
}

JNIEXPORT void JNICALL Java_com_altadex_popularization_untils_MP3Converter_convertmp3(JNIEnv *env, jobject self, jstring wavPath, jstring mp3Path) {
    const char *wav = (*env)->GetStringUTFChars(env, wavPath, NULL);
    const char *mp3 = (*env)->GetStringUTFChars(env, mp3Path, NULL);
    const char *err = NULL;
    int channels = 0, rate = 0, bits = 0;
    uint32_t size = 0;
    FILE *in = fopen(wav, "rb"), *out = NULL;
    if (!in) err = "cannot open the WAV file";
    if (!err) err = read_header(in, &channels, &rate, &bits, &size);
    if (!err && !(out = fopen(mp3, "w+b"))) err = "cannot create the MP3 file";
    if (!err) err = encode(in, out, channels, rate, bits, size);
    if (out && fclose(out) && !err) err = "cannot write the MP3 file";
    if (in) fclose(in);
    if (err) {
        char msg[512];
        snprintf(msg, sizeof msg, "%s: %s", err, wav);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
    }
    (*env)->ReleaseStringUTFChars(env, wavPath, wav);
    (*env)->ReleaseStringUTFChars(env, mp3Path, mp3);
}

JNIEXPORT jstring JNICALL Java_com_altadex_popularization_untils_MP3Converter_getLameVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, get_lame_version());
}
