/*
 * Records from the microphone for testing. Radio groups choose the output format, sample rate and
 * sample size; one button starts, pauses or resumes through the RecordManager singleton and
 * another stops it. The screen shows the state, a loudness figure in dB and a spectrum in
 * audioView. onCreate sets up the style spinners, then registers recorder listeners that write
 * straight into views. The radio choices are read only in startRecord, so changing them during a
 * recording takes effect at the next start.
 */
package com.altadex.popularization.activity;

import android.Manifest;
import android.app.Application;
import android.media.AudioFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altadex.popularization.R;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.untils.Utils;
import com.altadex.popularization.untils.recorder.RecordConfig;
import com.altadex.popularization.untils.recorder.RecordHelper;
import com.altadex.popularization.untils.recorder.RecordManager;
import com.altadex.popularization.untils.recorder.listener.RecordStateListener;

import java.util.List;

import butterknife.ButterKnife;

// 录音测试界面：选择格式、采样率、精度后录音，显示状态、音量和频谱
public class TestActivity extends BaseActivity {
    /**
     * Entries are matched against the ShowStyle enum names by getPosition when the spinners are
     * first set, so they must be spelled exactly like those names.
     */
    private static final String[] STYLE_DATA = new String[]{"STYLE_ALL", "STYLE_NOTHING", "STYLE_WAVE", "STYLE_HOLLOW_LUMP"};

    Button btRecord;
    Button btStop;
    TextView tvState;
    TextView tvSoundSize;
    RadioGroup rgAudioFormat;
    RadioGroup rgSimpleRate;
    RadioGroup tbEncoding;
    AudioView audioView;
    Spinner spUpStyle;
    Spinner spDownStyle;

    private final RecordManager recordManager = RecordManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        initAudioView();
        initRecord();
    }

    private void initAudioView() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, STYLE_DATA);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUpStyle.setAdapter(adapter);
        spDownStyle.setAdapter(adapter);
        // Each spinner starts at the style audioView already uses, found by the enum's name.
        spUpStyle.setSelection(adapter.getPosition(audioView.getUpStyle().name()));
        spDownStyle.setSelection(adapter.getPosition(audioView.getDownStyle().name()));
        // One listener serves both spinners and reapplies both selections together, so changing
        // either one passes the other's current choice along unchanged.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                audioView.setStyle(AudioView.ShowStyle.getStyle((String) spUpStyle.getSelectedItem()),
                        AudioView.ShowStyle.getStyle((String) spDownStyle.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spUpStyle.setOnItemSelectedListener(listener);
        spDownStyle.setOnItemSelectedListener(listener);
    }

    private void initRecord() {
        recordManager.init((Application) getApplicationContext(), true);
        // Recordings are written under a RecordTest folder in the disk cache directory.
        recordManager.changeRecordDir(Utils.getDiskCacheDir(this) + "RecordTest/");
        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                tvState.setText(state.name());
                // The label tells what the next click does, matching onViewClicked: recording
                // offers pause (暂停), paused offers resume (继续), and any other state offers start
                // (开始).
                btRecord.setText(state == RecordHelper.RecordState.RECORDING ? "暂停"
                        : state == RecordHelper.RecordState.PAUSE ? "继续" : "开始");
            }

            @Override
            public void onError(String error) {
                tvState.setText(error);
                Toast.makeText(TestActivity.this, "录音失败：" + error, Toast.LENGTH_SHORT).show();
            }
        });
        // Each raw PCM chunk updates the loudness text through soundSize, while the spectrum bytes
        // go straight to audioView.
        recordManager.setRecordDataListener(data -> tvSoundSize.setText("声音大小：" + soundSize(data) + " dB"));
        recordManager.setRecordFftDataListener(data -> audioView.setWaveData(data));
        recordManager.setRecordResultListener(result ->
                Toast.makeText(TestActivity.this, "录音文件：" + result.getAbsolutePath(), Toast.LENGTH_SHORT).show());
    }

    /**
     * btRecord acts on the current state: RECORDING pauses and PAUSE resumes. IDLE, STOP or FINISH
     * starts a new recording, but only once the microphone permission is confirmed.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btRecord:
                RecordHelper.RecordState state = recordManager.getState();
                if (state == RecordHelper.RecordState.RECORDING) {
                    recordManager.pause();
                } else if (state == RecordHelper.RecordState.PAUSE) {
                    recordManager.resume();
                } else {
                    // BaseActivity calls granted() at once if RECORD_AUDIO is already held,
                    // otherwise only after the system dialog answers.
                    requestRuntimePermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                        @Override
                        public void granted() {
                            startRecord();
                        }

                        @Override
                        public void denied(List<String> deniedPermissions) {
                            Toast.makeText(TestActivity.this, "请检查是否打开麦克风权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btStop:
                recordManager.stop();
                break;
            default:
                break;
        }
    }

    // 按界面上的选择设置格式、采样率、精度后开始
    private void startRecord() {
        // An unchecked group returns -1, which matches no id. The format then falls to WAV, the
        // rate to 16000 and the encoding to 16-bit.
        int format = rgAudioFormat.getCheckedRadioButtonId();
        recordManager.changeFormat(format == R.id.rbPcm ? RecordConfig.RecordFormat.PCM
                : format == R.id.rbMp3 ? RecordConfig.RecordFormat.MP3 : RecordConfig.RecordFormat.WAV);
        int rate = rgSimpleRate.getCheckedRadioButtonId();
        // Rate and encoding are changed on the config RecordManager already holds and handed back
        // before start() reads it.
        recordManager.changeRecordConfig(recordManager.getRecordConfig()
                .setSampleRate(rate == R.id.rb8K ? 8000 : rate == R.id.rb44K ? 44100 : 16000)
                .setEncodingConfig(tbEncoding.getCheckedRadioButtonId() == R.id.rb8Bit
                        ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT));
        recordManager.start();
    }

    // 当前这段录音的音量（均方根，dB）
    private int soundSize(byte[] data) {
        // Loudness is the RMS of the chunk's samples in dB. 16-bit samples are little-endian
        // signed shorts; 8-bit samples are unsigned around 128, shifted left by 8 onto the same
        // 16-bit scale. In 16-bit data a trailing odd byte is skipped by the loop bound.
        boolean bit16 = recordManager.getRecordConfig().getEncoding() == 16;
        int step = bit16 ? 2 : 1;
        double sum = 0;
        for (int i = 0; i + step <= data.length; i += step) {
            int sample = bit16 ? (short) ((data[i + 1] << 8) | (data[i] & 0xff)) : ((data[i] & 0xff) - 128) << 8;
            sum += (double) sample * sample;
        }
        // Empty data divides by 1 and gives rms 0. Example: a full-scale 16-bit square wave gives
        // rms 32767, and 20·log10(32767) ≈ 90 dB. Any rms below 1 is clamped to 1, so silence
        // reads 0 dB.
        double rms = Math.sqrt(sum / Math.max(1, data.length / step));
        return (int) Math.round(20 * Math.log10(Math.max(1, rms)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The result listener is cleared after stop(), so a result delivered later no longer
        // reaches this activity's toast.
        recordManager.stop();
        recordManager.setRecordResultListener(null);
    }
}
