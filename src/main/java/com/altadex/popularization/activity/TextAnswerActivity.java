/*
 * Lets a user answer a question in text, either typed or dictated by holding a button that drives
 * the Baidu speech recognizer. The screen is opened with the question and its type as intent
 * extras. Each final recognition result is appended to the answer box, and a watcher keeps the
 * character count shown and stored. Submitting needs at least 150 characters and a confirmation
 * before the answer is posted. A success response opens the success screen and closes this one;
 * any other response shows a toast and leaves the screen open.
 */
package com.altadex.popularization.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.altadex.popularization.R;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.answer.AnswerRequesParams;
import com.altadex.popularization.api.models.questions.Question;
import com.altadex.popularization.api.models.response.BaseResponse;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Utils;
import com.altadex.popularization.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextAnswerActivity extends BaseActivity implements EventListener {

    private PopupWindow mPop;
    private CCNavBar navbar;
    private Context mContext;
    protected Button stopBtn;
    private WindowManager.LayoutParams lp;
    private EventManager asr;
    private Question question ;
    protected ImageButton ib_speech_btn;
    protected TextView txtResult;
    private  View popupView;
    private TextView recordingTime;
    private ImageView micImage;
    private RelativeLayout rl;
    /**
     * Latest length of the answer text, set by initView and the text watcher; submitClick checks
     * it against the 150-character minimum.
     */
    private int currentTextCount;
    private String question_type;
    private TextView text_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_answer);
        navbar = this.findViewById(R.id.ccnavbar);
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener(){

            @Override
            public void onBackClick() {
                TextAnswerActivity.this.finish();
            }
        });
        // The question extra is required: getTitle is called two lines below, so a missing extra
        // throws a NullPointerException there.
        question = (Question) getIntent().getSerializableExtra("QUESTION_DATA");
        TextView tv_question_title = findViewById(R.id.tv_question_title);
        question_type = getIntent().getStringExtra("QUESTION_TYPE");
        tv_question_title.setText("问题："+question.getTitle());
        mContext = this;
        // Must run after question is read, because it checks the question's state, and before the
        // listeners below use txtResult and ib_speech_btn.
        initView();
        initPermission();
        //初始化EventManager对象
        asr = EventManagerFactory.create(this, "asr");
        //注册自己的输出事件类
        asr.registerListener(this); //  EventListener 中 onEvent方法

        // Hold to talk: pressing starts recognition and shows the popup, and releasing or a
        // cancelled gesture stops it. Other actions, moves included, are not consumed.
        ib_speech_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stop();
                        break;
                    default:
                        return false;
                }
                // Down, up and cancel are consumed, so the button's own click handling never sees
                // them.
                return true;
            }
        });
        //实时监听当前输入的字数
        txtResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts the untrimmed text, while initView trims the prefilled answer; for
                // example "ab " counts 3 here but 2 there.
                currentTextCount = txtResult.getText().length();
                text_count.setText("当前字数："+currentTextCount);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    private void initView(){
        text_count = findViewById(R.id.text_count);
        rl = findViewById(R.id.rl);
        txtResult = findViewById(R.id.txtResult);
        ib_speech_btn = findViewById(R.id.ib_speech_btn);
        // Prefills a stored answer only for state 10. The text watcher is attached later in
        // onCreate, so the count is set by hand here.
        if(question.getState() == 10 && !Utils.isEmpty(question.getSfAnswer())){
            txtResult.setText(question.getSfAnswer());
            int currentTextCount = txtResult.getText().toString().trim().length();
            text_count.setText("当前字数："+currentTextCount);
            this.currentTextCount = currentTextCount;
        }
        // The popup is inflated once and the same window is shown on every press.
        popupView = View.inflate(this, R.layout.popup_window, null);
        lp = getWindow().getAttributes();
        //创建popupWindow
        mPop = new PopupWindow(popupView);
    }
    private void showSpeechPop(){
        // Alpha is set back to fully opaque both here and on close, so the screen is never dimmed
        // behind the popup.
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        //设置popupWindow大小
        mPop.setWidth(500);
        mPop.setHeight(500);
        //居中显示
        mPop.showAtLocation(rl, Gravity.CENTER,0,0);
    }
    private void closeSpeechPop(){

        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        mPop.dismiss();

    }

    //手动触发start方法，开始说话
    private void start() {
        Toast.makeText(mContext,"请开始说话",Toast.LENGTH_SHORT).show();
        showSpeechPop();
        //开始录音
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        //设置最长语音
        params.put("vad.endpoint-timeout",0);
        //关闭返回音量
        params.put("accept-audio-volume", false);
        //设置识别模型
        params.put("pid", 15373);
        //向EventManager发送输入事件，开始录音
        String json = new JSONObject(params).toString();
        // Each press opens a new recognition session with these settings, serialized as the JSON
        // parameter string.
        asr.send("asr.start", json, null, 0, 0);
    }

    //手动触发stop方法，结束说话
    private void stop() {
        // Stopping only ends recording; the final text arrives later through onEvent and is
        // appended then.
        closeSpeechPop();
        //停止录音
        asr.send("asr.stop", null, null, 0, 0);
    }
    //当页面onPause时发送取消命令，取消当前识别
    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling on pause discards any unfinished recognition, so no result is appended while
        // the screen is in the background.
        asr.send("asr.cancel", "{}", null, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity的onDestroy中取消识别并卸载自己的输出事件类
        asr.send("asr.cancel", "{}", null, 0, 0);
        // After unregistering, recognizer events no longer reach this activity once it is
        // destroyed.
        asr.unregisterListener(this);

    }
    //实现EventListener 中 onEvent方法，将最终识别结果追加到界面上
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Events whose JSON carries no final_result key are skipped. Each final best_result is
        // appended, not replaced, so several presses build up one answer. If best_result is
        // missing, getString throws, the error is printed and nothing is appended.
        if(name.equals("asr.partial")) {
            // 识别相关的结果都在这里
            if (params.contains("\"final_result\"")) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String best_result = jsonObject.getString("best_result");
                    txtResult.append(best_result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void submitClick(View view){

        // For example, 149 characters shows the warning and nothing is sent; the dialog's button
        // only closes it.
        if (currentTextCount < 150 ){
            new AlertDialog.Builder(TextAnswerActivity.this)
                    .setTitle("提示")
                    .setMessage("字数不足150字")
                    .setPositiveButton("继续答题", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
        }else {
            // With 150 or more characters the answer is sent only after the user confirms in this
            // dialog.
            new AlertDialog.Builder(TextAnswerActivity.this)
                    .setTitle("提示")
                    .setMessage(R.string.text_submit_tip)
                    .setNegativeButton("取消",null)
                    .setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            commitAnswer();
                        }
                    }).show();
        }


    }
    /**
     * Collects only the permissions not yet granted and asks for them in one request with code
     * 123; nothing is requested when all are granted.
     */
    private void initPermission() {
        String permissions[] = {android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.
            }
        }
        // The array is sized to the list so toArray fills it exactly.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }

    }
    /**
     * Shows a progress dialog, then posts the answer text with the question id and the doctor id
     * from the user stored in sp, which comes from BaseActivity. Each of the callbacks onNext,
     * onError and onComplete dismisses the dialog.
     */
    public void commitAnswer(){
        CustomDialog customDialog = new CustomDialog(this,"提交中...");
        customDialog.show();
        AnswerRequesParams requesParams = new AnswerRequesParams();
        requesParams.setProblemId(question.getId());
        requesParams.setDoctorId(sp.getUser().getDoctorInfo().getDoctorId());
        requesParams.setAnswer(txtResult.getText().toString());
        requesParams.setFollow(false);
        requesParams.setType(1);
        // The request runs on the I/O scheduler, and results come back on the main thread so the
        // callbacks can change the UI.
        Api.getInstance().commitAnswer(requesParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        customDialog.dismiss();
                        // "000000" is the success code; the question type is passed on to the
                        // success screen, and this screen is finished so Back does not return to
                        // it.
                        if (response.getCode().equals("000000")){
                            Intent intent = new Intent(TextAnswerActivity.this,SubmitSuccessActivity.class);
                            intent.putExtra("QUESTION_TYPE",question_type);
                            startActivity(intent);
                            finish();
                        }else {
                            Toast.makeText(TextAnswerActivity.this,"请稍后再试，"+response.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        customDialog.dismiss();
                        Toast.makeText(TextAnswerActivity.this,"请稍后再试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        customDialog.dismiss();
                    }
                });
    }

    /**
     * Permission results are not acted on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
