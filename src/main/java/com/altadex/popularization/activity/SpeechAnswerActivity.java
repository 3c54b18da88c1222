/*
 * Lets the user answer a question aloud. Microphone audio is recorded through the shared
 * RecordManager as 16 kHz mono 16-bit PCM, and the same bytes are streamed into a
 * SpeechRecognizer, whose text is appended to rocRes. The speech button switches between recording
 * and paused. Pausing opens a dialog that either resumes or, once the chronometer reaches
 * Constants.MIN_TIME seconds, stops the recorder, writes a WAV header onto the result file and
 * opens SpeechCheckActivity with the path, header, question and transcript. isStart, tempTime and
 * the chronometer base are shared by the start, pause, resume and exit paths, so every pause must
 * set tempTime before resumeRecord shifts the base.
 */
package com.altadex.popularization.activity;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.altadex.popularization.R;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.questions.Question;
import com.altadex.popularization.api.models.response.ListInfosResponse;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Constants;
import com.altadex.popularization.untils.Utils;
import com.altadex.popularization.untils.iflyUtil.JsonParser;
import com.altadex.popularization.untils.recorder.RecordConfig;
import com.altadex.popularization.untils.recorder.RecordHelper;
import com.altadex.popularization.untils.recorder.RecordManager;
import com.altadex.popularization.untils.recorder.listener.RecordDataListener;
import com.altadex.popularization.untils.recorder.listener.RecordFftDataListener;
import com.altadex.popularization.untils.recorder.listener.RecordStateListener;
import com.altadex.popularization.view.CustomDialog;
import com.altadex.popularization.view.SpeechAnwserView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.yanzhenjie.permission.AndPermission;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;
import com.zlw.main.recorderlib.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

// 二、语音回答界面
public class SpeechAnswerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Names of AudioView show styles, resolved through AudioView.ShowStyle.getStyle. Only index 3
     * is read, in initAudioView.
     */
    private static final String[] STYLE_DATA = new String[]{"STYLE_ALL", "STYLE_NOTHING", "STYLE_WAVE", "STYLE_HOLLOW_LUMP"};

    /**
     * Requested through requestRuntimePermissions on API 23 and above. The denial callback skips
     * FOREGROUND_SERVICE when it shows the general toast.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.FOREGROUND_SERVICE,
    };

    // 导航栏
    private CCNavBar navbar;

    // 问答数据
    private Question question;
    /**
     * Read from the QUESTION_TYPE extra and passed unchanged to SpeechCheckActivity.
     */
    private String question_type;

    // 语音回答
    public static SpeechAnswerActivity instance = null;
    private SharedPreferences mSharedPreferences;

    private TextView tv_question_title;

    //语音回答
    private View    bt_show_answer;
    private Button  bt_speech_btn;//开始/暂停/结束/已完成
    private AudioView audioView;
    private Chronometer timer;
    /**
     * Also decides whether onError opens a new recognition session, whether onStop pauses, and
     * whether voiceDialog asks before leaving.
     */
    private boolean isStart = false; //是否开始
    private boolean isPause = false; //是否暂停
    /**
     * Flipped in onClick before the popup is shown or dismissed. The popup's onShow and onDismiss
     * callbacks then set it to match what is actually on screen.
     */
    private boolean isShowAnswer = false; //是否已显示答案
    private String recordPath;
    /**
     * Holds the elapsedRealtime of the last pause. resumeRecord adds the paused span to the
     * chronometer base so that paused time is not counted.
     */
    private long tempTime;
    /**
     * A process-wide singleton. The listeners this screen sets on it in initRecordEvent and
     * voiceSpeechDialog are cleared again in onDestroy.
     */
    private RecordManager recordManager = RecordManager.getInstance();
    /**
     * The cache directory plus "Record/". It is emptied each time initRecord runs, before the
     * recorder is pointed at it.
     */
    private String recordDir;

    /**
     * An answer popup anchored above bt_show_answer. It is built from the current question, so
     * fetchData rebuilds it whenever the question changes.
     */
    private BasePopupView  answerPop;

    //语音识别变量
    String mContent; // 语记内容
    /**
     * Created by initIFly, which first destroys any earlier instance. onDestroy stops and destroys
     * it.
     */
    private SpeechRecognizer mAsr;
        /**
         * Called when the recognizer is created. A non-success code is only logged, so recording
         * still goes ahead without recognition.
         */
        private InitListener mInitListener = code -> {
        Log.d(TAG, "SpeechRecognizer init() code = " + code);
        if (code != ErrorCode.SUCCESS) {
            Log.d(TAG,"初始化失败,错误码："+code+",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        }
    };
    int ret = 0;
    private String rocRes = ""; //语音识别结果
    /**
     * Never reassigned, so onResult always takes the cloud parsing branch.
     */
    private String mEngineType = "cloud";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_answer);

        // A static reference to the live screen; onDestroy sets it back to null.
        instance = SpeechAnswerActivity.this;

        navbar = findViewById(R.id.ccnavbar);
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                voiceDialog();
            }
        });

        // The intent must carry QUESTION_DATA, because getTitle is called on it straight away and
        // many later steps read it.
        question = (Question) getIntent().getSerializableExtra("QUESTION_DATA");
        question_type = getIntent().getStringExtra("QUESTION_TYPE");
        // 绑定数据
        tv_question_title = findViewById(R.id.tv_question_title);
        tv_question_title.setText(question.getTitle());

        bt_show_answer = findViewById(R.id.bt_show_answer);
        bt_show_answer.setOnClickListener(this);
        // The recognizer has to exist before initRecord registers the data listener, since that
        // listener calls mAsr.writeAudio for every chunk.
        initIFly();

        // 初始化答案按钮的显示状态
        if (question.getHasAnswer() != null) {
            // Both checks run and the second one wins. For example, state 10 with hasAnswer "无"
            // ends VISIBLE, while state 0 with hasAnswer "无" ends INVISIBLE.
            if (question.getState() == 0 || question.getHasAnswer().equals("无")) {
                bt_show_answer.setVisibility(View.INVISIBLE);
            }
            if (question.getState() == 10 || question.getHasAnswer().equals("有")) {
                bt_show_answer.setVisibility(View.VISIBLE);
            }
        } else {
            bt_show_answer.setVisibility(View.INVISIBLE);
        }


        audioView = findViewById(R.id.audioView);
        bt_speech_btn = findViewById(R.id.bt_speech_btn);
        bt_speech_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speechBtnClick(v);
            }
        });
        timer = findViewById(R.id.chronometer);
        // Gives tempTime the chronometer's starting base until the first pause overwrites it.
        tempTime = timer.getBase();

        initAudioView();

        initRecord();

        // 录音权限
        AndPermission.with(this)
                .runtime()
                .permission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                )
                .start();

        // Must run after bt_show_answer and question are set, because the popup anchors to the
        // button and reads question.getSfAnswer().
        initAnswerPop();



        // Denied permissions are handled one by one. A denied RECORD_AUDIO shows the microphone
        // toast and then the general toast, so two toasts appear for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions(PERMISSIONS_STORAGE, new PermissionListener() {
                @Override
                public void granted() { System.out.println("权限申请通过"); }

                @Override
                public void denied(List<String> deniedPermission) {
                    for (String permission : deniedPermission) {
                        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                            Toast.makeText(SpeechAnswerActivity.this, "请检查是否打开麦克风权限", Toast.LENGTH_SHORT).show();
                        }
                        if (!permission.equals(Manifest.permission.FOREGROUND_SERVICE)) {
                            Toast.makeText(SpeechAnswerActivity.this,"没有录音权限,请检查是否打开！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the recognizer. It configures Mandarin Chinese, a 10 s front and back silence limit
     * and punctuated results, and feeds audio from outside instead of letting the recognizer open
     * the microphone.
     */
    public void initIFly() {
        SpeechUtility.createUtility(SpeechAnswerActivity.this, "appid=YOUR_IFLYTEK_APPID");
        if (mAsr != null) {
            mAsr.stopListening();
            mAsr.destroy();
        }
        //使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mAsr = SpeechRecognizer.createRecognizer(SpeechAnswerActivity.this, mInitListener);
        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        mAsr.setParameter(SpeechConstant.ACCENT, "mandarin");//设置识别语言中文，普通话
        // With "-1" the recognizer takes only the PCM that the recorder's data listener passes to
        // writeAudio, so what it hears is exactly what is being recorded.
        mAsr.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        mAsr.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mAsr.setParameter(SpeechConstant.VAD_BOS, "10000");//设置语音前端点: 静音超时时间，即用户多长时间不说话则当做超时处理
        mAsr.setParameter(SpeechConstant.VAD_EOS, "10000");//设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mAsr.setParameter(SpeechConstant.ASR_PTT, "1");//设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
    }

    /**
     * Each press flips isStart. The true branch starts recording, recognition and the chronometer
     * from zero. The false branch pauses all three and asks whether to continue or finish.
     */
    public void speechBtnClick(View v) {
        System.out.println("====调用了按钮");
        isStart = !isStart;
        if (isStart) {
            bt_speech_btn.setText("暂停/结束");
            // 屏幕长亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The same rule resumeRecord uses: the answer popup opens on its own when the
            // question's state is 10 or it is marked "有".
            if (question.getState() == 10 || "有".equals(question.getHasAnswer())) {
                answerPop.show();
            }
            recordManager.start();
            // A new recording starts with an empty transcript, so ROC_RES carries only its text.
            rocRes = "";
            mAsr.startListening(mRecognizerListener);
            // Setting the base to now makes the chronometer read 00:00 at the start of a fresh
            // recording.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
        } else {
            System.out.println("------0000000000000000");
            bt_speech_btn.setText("已暂停");
            // Records when the pause began so that resumeRecord can exclude the paused time.
            tempTime = SystemClock.elapsedRealtime();
            timer.stop();
            recordManager.pause();
            isStart = false;
            mAsr.stopListening();
            voiceSpeechDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose either to continue or to finish.
     */
    private void voiceSpeechDialog() {
        new AlertDialog.Builder(SpeechAnswerActivity.this)
                .setTitle("录音已暂停")
                .setMessage("继续录音，请点击“继续录音”，录音已完成，请点击“已完成")
                .setCancelable(false)
                .setNegativeButton("继续录音", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resumeRecord();
                    }
                })
                .setPositiveButton("已录完", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isStart = false;
                        bt_speech_btn.setText("开始录音");
                        // Utils.getChronometerSeconds gives the elapsed time as a string, which is
                        // parsed here. The total excludes paused spans because resumeRecord shifts
                        // the base.
                        int chronometerSeconds = Integer.valueOf(Utils.getChronometerSeconds(timer));
                        System.out.println("------111111111111111111");
                        // When the recording is too short, the only button resumes recording. The
                        // recorder stays paused and nothing is sent on.
                        if (chronometerSeconds < Constants.MIN_TIME) {
                            new AlertDialog.Builder(SpeechAnswerActivity.this)
                                    .setTitle("提示")
                                    .setMessage("录音时长不足1分钟30秒，请您继续录制")
                                    .setCancelable(false)
                                    .setPositiveButton("继续录音", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            resumeRecord();
                                        }
                                    })
                                    .show();
                        } else {
                            // Only a long enough recording gets here. The screen may sleep again,
                            // and the chronometer is reset to zero for a possible next recording.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            timer.stop();
                            timer.setBase(SystemClock.elapsedRealtime());

                            // The result listener is set after stop(). It receives the finished
                            // file, which is raw PCM because initRecord chose the PCM format.
                            recordManager.stop();
                            tempTime = 0;
                            recordManager.setRecordResultListener(result -> {
                                recordPath = result.getAbsolutePath();
                                // The header is built from the file's byte length, 16000 Hz and
                                // the current channel count and encoding. The 16000 matches the
                                // sample rate set in initRecord. The same header bytes are also
                                // sent on as WAV_HEAD.
                                byte[] wavHead = WavUtils.generateWavFileHeader((int)result.length(), 16000, recordManager.getRecordConfig().getChannelCount(), recordManager.getRecordConfig().getEncoding());
                                WavUtils.writeHeader(result, wavHead);
                                Intent intent = new Intent(SpeechAnswerActivity.this, SpeechCheckActivity.class);
                                intent.putExtra("RECORD_PATH", recordPath);
                                intent.putExtra("QUESTION_TYPE", question_type);
                                intent.putExtra("QUESTION_DATA", question);
                                intent.putExtra("WAV_HEAD", wavHead);
                                // rocRes is never null here: it starts as "", and each new
                                // recording and onDestroy reset it to "". ROC_RES is therefore
                                // always a string, empty when nothing was recognised.
                                if (rocRes.length() > 0) {
                                    intent.putExtra("ROC_RES", rocRes);
                                } else {
                                    intent.putExtra("ROC_RES", "");
                                }
                                System.out.println("------跳一下");
                                System.out.println("------传递的rocres: " + rocRes);
                                // The check screen opens on top of this one without finishing it.
                                startActivity(intent);

                            });
                        }
                    }
                })
                .show();
    }

    // 恢复录音
    private void resumeRecord() {
        // Opens a new recognition session. rocRes is not cleared here, so text from before the
        // pause is kept.
        mAsr.startListening(mRecognizerListener);
        isStart = true;
        bt_speech_btn.setText("暂停/结束");
        if (question.getState() == 10 || "有".equals(question.getHasAnswer())) {
            answerPop.show();
        }
        recordManager.resume();
        // Shifts the base by the paused span. For example, with base 1000 and a pause at 5000, the
        // display reads 4 s; resuming at 8000 sets the base to 4000, so it still reads 4 s.
        timer.setBase(timer.getBase() + (SystemClock.elapsedRealtime() - tempTime));
        timer.start();
    }

    private void initAudioView() {
        ArrayAdapter<String> adapter_style = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                STYLE_DATA
        );
        adapter_style.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The first call replaces the upper style and keeps the lower one. The second call
        // replaces the lower style and keeps the new upper one, so both halves end as
        // STYLE_DATA[3].
        audioView.setStyle(AudioView.ShowStyle.getStyle(STYLE_DATA[3]), audioView.getDownStyle());
        audioView.setStyle(audioView.getUpStyle(), AudioView.ShowStyle.getStyle(STYLE_DATA[3]));
    }

    // 初始化录音设备
    private void initRecord() {
        // 初始化录播的设置
        recordManager.init((Application) getApplicationContext(), false);
        // PCM output has no header, which is why the finishing path in voiceSpeechDialog writes a
        // WAV header onto the file.
        recordManager.changeFormat(RecordConfig.RecordFormat.PCM);
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setChannelConfig(AudioFormat.CHANNEL_IN_MONO));      // 设置通道数 单通道
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));                              // 设置采样率
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT)); // 设置采样精度
        recordDir = Utils.getDiskCacheDir(SpeechAnswerActivity.this) + "Record/";
        // Files left from earlier recordings are deleted each time the screen opens, before new
        // files are written to the directory.
        Utils.deleteDirWihtFile(new File(recordDir));
        recordManager.changeRecordDir(recordDir);

        //录播初始化
        initRecordEvent();
    }

    /**
     * The back key goes through voiceDialog, which asks for confirmation while recording. The
     * method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是否点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 关闭时提醒
            voiceDialog();
        }
        return false;
    }

    // 退出前确认
    private void voiceDialog() {
        // 是否录音开启中
        if (isStart) {
            // Pauses first so that nothing is captured while the exit dialog is open. "继续录音"
            // resumes through resumeRecord, and confirming finishes the screen, after which
            // onDestroy stops the recorder.
            stopRecord();
            new AlertDialog.Builder(SpeechAnswerActivity.this)
                    .setMessage("是否退出？")
                    .setCancelable(false)
                    .setNegativeButton("继续录音", (dialog, which) -> resumeRecord())
                    .setPositiveButton("确认退出", (dialog, which) -> {
                        isStart = false;
                        finish();
                    })
                    .show();
        } else {
            // When not recording, the screen closes without asking.
            finish();
        }
    }

    /**
     * Pauses like the pause branch of speechBtnClick, but opens no dialog of its own and checks
     * mAsr for null. It also sets tempTime, which resumeRecord needs.
     */
    private void stopRecord() {
        isPause = true;
        bt_speech_btn.setText("已暂停");
        tempTime = SystemClock.elapsedRealtime();
        timer.stop();
        recordManager.pause();
        isStart = false;
        if (mAsr != null) {
            mAsr.stopListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen while recording pauses everything and leaves the continue-or-finish
        // dialog waiting.
        if (isStart) {
            stopRecord();
            voiceSpeechDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the chronometer and recorder whether or not a recording is in progress.
        super.onDestroy();
        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());
        recordManager.stop();
        // This detaches the listeners this screen set on the shared recorder and the static
        // reference to it, together with stopping the recorder and releasing the recognizer.
        recordManager.setRecordResultListener(null);
        recordManager.setRecordDataListener(null);
        recordManager.setRecordStateListener(null);
        recordManager.setRecordFftDataListener(null);
        instance = null;
        rocRes = "";
        tempTime = 0;
        // Stops and destroys the recognizer only if initIFly created one.
        if (mAsr != null) {
            mAsr.stopListening();
            mAsr.destroy();
        }
    }

    private void stopSpeechEvent() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //监听器
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private RecognizerListener mRecognizerListener =  new RecognizerListener(){

        // Only logs the volume and the size of the audio chunk.
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            Log.d(TAG, "当前正在说话，音量大小：" + i);
            Log.d(TAG, "返回音频数据：" + bytes.length);
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            System.out.println("-----------  onResult -------------");
            if (recognizerResult != null) {
                Log.d(TAG, "recognizer result：" + recognizerResult.getResultString());
                String text ;
                // mEngineType is fixed at "cloud", so the cloud result format is the one parsed.
                if ("cloud".equalsIgnoreCase(mEngineType)) {
                    text = JsonParser.parseGrammarResult(recognizerResult.getResultString());//云端合成的解析方式
                } else {
                    text = JsonParser.parseLocalGrammarResult(recognizerResult.getResultString());//本地合成的解析方式
                }
                // Empty parse results are skipped. Text from every listening session of the
                // recording is appended to one transcript.
                if (text.length() > 0) {
                    rocRes += text;
                }

            } else {
                Log.d(TAG, "recognizer result : null");
            }
        }

        // The back silence limit ends a session, so a new session is opened at once with the same
        // listener. This lets recognition run across a whole recording.
        @Override
        public void onEndOfSpeech() {
            System.out.println("结束说话");
            System.out.println("sssaaa：" + mAsr.isListening());
            mAsr.stopListening();
            mAsr.startListening(mRecognizerListener);
        }

        @Override
        public void onBeginOfSpeech() {
            System.out.println("开始说话");
        }

        @Override
        public void onError(SpeechError speechError) {
            System.out.println("onError Code：" + speechError.getErrorCode());
            // The session has ended, for example at the front silence timeout. While recording,
            // a new one keeps recognition running, as onEndOfSpeech does.
            if (isStart) {
                mAsr.startListening(mRecognizerListener);
            }
        }

        // Recognizer events are ignored.
        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {}
    };

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //录播事件
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 录播事件监听
    private void initRecordEvent() {
        // Each PCM chunk from the recorder goes straight to the recognizer. With AUDIO_SOURCE
        // "-1", this is the recognizer's only audio.
        recordManager.setRecordDataListener(new RecordDataListener() {
            @Override
            public void onData(byte[] data) {
                mAsr.writeAudio(data, 0, data.length);
            }
        });
        // State changes and recorder errors are only logged.
        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                Logger.i(TAG, "onStateChange %s", state.name());
                switch (state) {
                    case RECORDING:
                        System.out.println("录音中---------");
                        break;
                }
            }

            @Override
            public void onError(String error) {
                Logger.i(TAG, "onError %s", error);
            }
        });
        // The FFT data drives the waveform drawn by audioView.
        recordManager.setRecordFftDataListener(new RecordFftDataListener() {
            @Override
            public void onFftData(byte[] data) {
                audioView.setWaveData(data);
            }
        });

    }

    /**
     * bt_show_answer is the only view in this class given this listener. The flipped flag decides
     * between show and dismiss. For example, once recording has opened the popup, onShow has set
     * the flag to true, so the next click turns it false and dismisses the popup.
     */
    @Override
    public void onClick(View v) {
        isShowAnswer = !isShowAnswer;
        switch (v.getId()) {
            default:
                break;
            // 显示/隐藏答案
            case R.id.bt_show_answer:
                if (isShowAnswer) {
                    answerPop.show();
                } else {
                    answerPop.dismiss();
                }
                break;
        }
    }

    /**
     * Builds the popup anchored above bt_show_answer, with no shadow background. Its content view
     * is given question.getSfAnswer() at build time, and its callbacks keep isShowAnswer in step.
     */
    private void initAnswerPop() {
        answerPop = new XPopup.Builder(SpeechAnswerActivity.this)
                .atView(bt_show_answer)
                .hasShadowBg(false)
                .popupPosition(PopupPosition.Top)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void beforeShow() {
                        super.beforeShow();
                    }

                    @Override
                    public void onShow() {
                        isShowAnswer = true;
                    }

                    @Override
                    public void onDismiss() {
                        isShowAnswer = false;
                    }
                })
                .asCustom(new SpeechAnwserView(SpeechAnswerActivity.this, question.getSfAnswer()));
    }


    /**
     * 获取调研问题
     */
    private void fetchData() {
        // The loading dialog is dismissed in onNext, onError and onComplete, so it closes whatever
        // the outcome.
        CustomDialog customDialog = new CustomDialog(SpeechAnswerActivity.this, "加载中...");
        customDialog.show();
        // Asks the server for another question for the current id. The request runs on the io
        // scheduler and results arrive on the main thread, so the callbacks can touch views.
        Api.getInstance().skipQuestion(question.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListInfosResponse<Question>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ListInfosResponse<Question> questionListInfosResponse) {
                        customDialog.dismiss();
                        // Only a response code equal to "000000" replaces the question. Any other
                        // code shows the server's message in a toast.
                        if (questionListInfosResponse.getCode().equals("000000")) {
                            List<Question> questionList = questionListInfosResponse.getInfos().getList();
                            // An empty list leaves the current question in place; otherwise only
                            // the first entry is used.
                            if (questionList.size() > 0) {
                                question = questionList.get(0);
                                tv_question_title.setText(question.getTitle());
                                // The old question's answer closes, and the button shows only
                                // when the new question has an answer.
                                answerPop.dismiss();
                                bt_show_answer.setVisibility(question.getHasAnswer() != null
                                        && (question.getState() == 10 || question.getHasAnswer().equals("有")) ? View.VISIBLE : View.INVISIBLE);
                                // The popup is rebuilt so that its content shows the new
                                // question's answer.
                                initAnswerPop();
                            }
                        } else {
                            Toast.makeText(SpeechAnswerActivity.this, "请稍后再试，" + questionListInfosResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        customDialog.dismiss();
                        Toast.makeText(SpeechAnswerActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        customDialog.dismiss();
                    }
                });
    }

    /**
     * Loads a replacement question through fetchData. Unlike beforeReadClick, it does not check
     * the recorder state.
     */
    public void jumpQuestionClick(View view) {
        fetchData();
    }

    /**
     * Navigation is refused only in the RECORDING state, so a paused recording does not block
     * opening BeforeReadActivity.
     */
    public void beforeReadClick(View view) {
        if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {
            Toast.makeText(SpeechAnswerActivity.this, "录音中，禁止跳转", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(SpeechAnswerActivity.this, BeforeReadActivity.class);
        intent.putExtra("WEB_TYPE", "WEB_TYPE_BEFORE_READ");
        startActivity(intent);
    }
}
