/*
 * Lets the user review a finished recording, by playing it and reading the recognised text, before
 * going back to record again or submitting it. Submitting runs a chain: it converts the recording
 * to MP3 and fetches an upload token on the io scheduler, uploads the MP3, then sends the answer
 * with the file's address. The same CustomDialog is passed down each step and closed wherever the
 * chain ends. The MediaPlayer field is non-null only while playing, which lets playClick toggle
 * and stopPlay know what to release. On a successful commit the success screen opens and this
 * screen and any SpeechAnswerActivity.instance close; on a failed commit the uploaded file is
 * deleted again.
 */
package com.altadex.popularization.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.altadex.popularization.R;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.answer.AnswerRequesParams;
import com.altadex.popularization.api.models.answer.QiNiuResponse;
import com.altadex.popularization.api.models.questions.Question;
import com.altadex.popularization.api.models.response.BaseResponse;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.MP3Converter;
import com.altadex.popularization.untils.UploadUtil;
import com.altadex.popularization.view.CustomDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

// 语音回答确认：试听录音、查看识别文字，重新录音或提交
public class SpeechCheckActivity extends BaseActivity {

    private Question question;
    private String question_type;
    /**
     * Path passed in RECORD_PATH; playback reads it and submission derives the MP3 name from it.
     */
    private String recordPath;
    /**
     * Recognised text, shown on screen and sent as the answer body.
     */
    private String rocRes;
    private Button bt_play;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_check);
        CCNavBar navbar = findViewById(R.id.ccnavbar);
        // finish fits the listener's single back callback, so a method reference stands in for an
        // anonymous class.
        navbar.setOnTitleClickListener(this::finish);
        recordPath = getIntent().getStringExtra("RECORD_PATH");
        question_type = getIntent().getStringExtra("QUESTION_TYPE");
        question = (Question) getIntent().getSerializableExtra("QUESTION_DATA");
        rocRes = getIntent().getStringExtra("ROC_RES");
        ((TextView) findViewById(R.id.tv_question_title)).setText("问题：" + question.getTitle());
        ((TextView) findViewById(R.id.tv_roc_res)).setText(rocRes);
        bt_play = findViewById(R.id.bt_play);
    }

    // 播放/停止录音
    public void playClick(View view) {
        // A live player means playback is running, so this click stops it instead of starting a
        // second one.
        if (player != null) {
            stopPlay();
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(recordPath);
            // The natural end of the recording takes the same path as a stop click, releasing the
            // player and resetting the label.
            player.setOnCompletionListener(mp -> stopPlay());
            player.prepare();
            player.start();
            bt_play.setText("停止播放");
        } catch (Exception e) {
            // Releases the player created above even when setDataSource or prepare failed, so the
            // next click starts fresh.
            stopPlay();
            Toast.makeText(this, "录音播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlay() {
        if (player != null) {
            // release frees the player; nulling the field is what marks playback as stopped for
            // playClick.
            player.release();
            player = null;
        }
        bt_play.setText("播放录音");
    }

    // 重新录音：回到录音界面
    public void reRecordClick(View view) {
        finish();
    }

    // 提交：WAV转MP3，取七牛token，上传MP3，再提交回答
    public void submitClick(View view) {
        // Any running playback is stopped and released before conversion begins.
        stopPlay();
        CustomDialog customDialog = new CustomDialog(this, "提交中...");
        customDialog.show();
        // Strips the final extension and adds .mp3, e.g. /cache/rec_42.wav becomes
        // /cache/rec_42.mp3; a name without an extension just gets .mp3 appended.
        File mp3 = new File(recordPath.replaceAll("\\.\\w+$", "") + ".mp3");
        // subscribeOn moves both the conversion and the token request off the main thread; an
        // exception from the conversion ends in onError with the generic message.
        Observable.fromCallable(() -> {
                    new MP3Converter().convertmp3(recordPath, mp3.getPath());
                    return mp3;
                })
                .flatMap(file -> Api.getInstance().getQiniuToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<QiNiuResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<QiNiuResponse> response) {
                        // Only a "000000" token reply moves on to the upload, and the dialog stays
                        // open for that step.
                        if (response.getCode().equals("000000")) {
                            upload(mp3, response.getInfos(), customDialog);
                        } else {
                            customDialog.dismiss();
                            Toast.makeText(SpeechCheckActivity.this, "请稍后再试，" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        customDialog.dismiss();
                        Toast.makeText(SpeechCheckActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void upload(File mp3, QiNiuResponse qiNiu, CustomDialog customDialog) {
        // 每次录音的文件名不同，同一录音重新提交时沿用同一个key
        String key = "voice_" + question.getId() + "_" + sp.getUser().getDoctorInfo().getDoctorId() + "_" + mp3.getName();
        // For example, question 12, doctor 7 and rec_42.mp3 give the key voice_12_7_rec_42.mp3;
        // the stored address is the token's domain plus this key.
        UploadUtil.upload(mp3, key, qiNiu.getToken(), (k, info, res) -> {
            if (info.isOK()) {
                // The key is passed on as well, so a failed commit can delete this exact upload.
                commitAnswer(key, qiNiu.getDomain() + key, customDialog);
            } else {
                customDialog.dismiss();
                Toast.makeText(SpeechCheckActivity.this, "上传失败，" + info.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void commitAnswer(String key, String url, CustomDialog customDialog) {
        AnswerRequesParams requesParams = new AnswerRequesParams();
        requesParams.setProblemId(question.getId());
        requesParams.setDoctorId(sp.getUser().getDoctorInfo().getDoctorId());
        requesParams.setAnswer(rocRes);
        requesParams.setFollow(false);
        requesParams.setType(2);
        requesParams.setUrl(url);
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
                        if (response.getCode().equals("000000")) {
                            Intent intent = new Intent(SpeechCheckActivity.this, SubmitSuccessActivity.class);
                            intent.putExtra("QUESTION_TYPE", question_type);
                            startActivity(intent);
                            // The recording screen is reached through its static instance field
                            // and closed only when that field is set, so going back from the
                            // success screen does not land on it.
                            if (SpeechAnswerActivity.instance != null) {
                                SpeechAnswerActivity.instance.finish();
                            }
                            finish();
                        } else {
                            // A rejected commit would leave the MP3 in storage, so it is removed
                            // before the message is shown.
                            deleteUploaded(key);
                            Toast.makeText(SpeechCheckActivity.this, "请稍后再试，" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        customDialog.dismiss();
                        deleteUploaded(key);
                        Toast.makeText(SpeechCheckActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        customDialog.dismiss();
                    }
                });
    }

    // 回答未提交成功时删除已上传的录音
    private void deleteUploaded(String key) {
        // Runs on the io scheduler with no main-thread delivery and ignores both the reply and any
        // error, so a failed delete goes unnoticed.
        Api.getInstance().deleteQiniuFile(key)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                }, e -> {
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a player that is still running when the screen closes.
        stopPlay();
    }
}
