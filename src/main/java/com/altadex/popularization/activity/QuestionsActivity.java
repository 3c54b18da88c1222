/*
 * Lists unanswered questions of one kind, voice or text, chosen by the QUESTION_TYPE extra, and
 * keeps them in the questions list the adapter shows. Every load goes through fetchData: the first
 * one, changeClick's new batch and each skip. fetchData either rebuilds the whole list or splices
 * replacements in at a skipped row, leaving out questions already shown. Tapping a row opens the
 * voice or text answer screen with the question and the type string.
 */
package com.altadex.popularization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altadex.popularization.R;
import com.altadex.popularization.adapter.QuestionAdapter;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.questions.Question;
import com.altadex.popularization.api.models.response.ListInfosResponse;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Constants;
import com.altadex.popularization.view.CustomDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 待回答的问题列表（语音或文字，由QUESTION_TYPE决定）：换一批、跳过、点击进入答题
 */
public class QuestionsActivity extends BaseActivity {
    private String question_type;
    /**
     * Derived from question_type once in onCreate; it picks the answer screen and is sent with
     * every list request.
     */
    private int problemType;
    private QuestionAdapter questionAdapter;
    /**
     * Single list instance that fetchData edits in place and hands to the adapter after each
     * successful reply.
     */
    private final List<Question> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        question_type = getIntent().getStringExtra(Constants.QUESTION_TYPE);
        boolean isSpeech = Constants.QUESTION_TYPE_SPEECH.equals(question_type);
        problemType = isSpeech ? Constants.PROBLEM_TYPE_VOICE : Constants.PROBLEM_TYPE_TEXT;
        CCNavBar navbar = findViewById(R.id.ccnavbar);
        navbar.setTitle(isSpeech ? "语音答题" : "文字答题");
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        RecyclerView rvList = findViewById(R.id.rv_questions);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Anything but the speech type, including a missing extra, is treated as text here and in
        // problemType.
        questionAdapter = new QuestionAdapter(this, isSpeech ? Constants.QUESTION_TYPE_SPEECH : Constants.QUESTION_TYPE_TEXT);
        questionAdapter.setOnItemClickListener(new QuestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Question entity) {
                Intent intent = new Intent(QuestionsActivity.this,
                        problemType == Constants.PROBLEM_TYPE_VOICE ? SpeechAnswerActivity.class : TextAnswerActivity.class);
                intent.putExtra(Constants.QUESTION_DATA, entity);
                intent.putExtra(Constants.QUESTION_TYPE, question_type);
                startActivity(intent);
            }

            @Override
            public void onSkipItem(int position, Question entity) {
                // The skip reply supplies the replacement for that row, so the row index travels
                // with the request.
                fetchData(Api.getInstance().skipQuestion(entity.getId()), position);
            }
        });
        rvList.setAdapter(questionAdapter);
        fetchData(Api.getInstance().questions(doctorId(), Constants.STATE, problemType), -1);
    }

    /**
     * Read from the stored user on every request; it expects the user and its doctor info to be
     * present.
     */
    private int doctorId() {
        return sp.getUser().getDoctorInfo().getDoctorId();
    }

    /**
     * Matches by id rather than by object, so a question that comes back in a new reply is still
     * recognised; each incoming question scans the whole list.
     */
    private boolean isShown(Question question) {
        for (Question shown : questions) {
            if (shown.getId() == question.getId()) {
                return true;
            }
        }
        return false;
    }

    //换一批
    public void changeClick(View view) {
        fetchData(Api.getInstance().questionsHuanyihuan(doctorId(), Constants.STATE, problemType), -1);
    }

    /**
     * position为-1时用返回的问题替换整个列表，否则用列表中还没有的问题替换该位置被跳过的问题
     */
    private void fetchData(Observable<ListInfosResponse<Question>> request, final int position) {
        final CustomDialog dialog = new CustomDialog(this, "加载中...");
        dialog.show();
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListInfosResponse<Question>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ListInfosResponse<Question> response) {
                        dialog.dismiss();
                        if (response.getCode().equals("000000")) {
                            // Skip example: with [A, B, C], skipping B at 1 removes it to leave
                            // [A, C]; a reply of [C, D] adds only D, at 1, giving [A, D, C].
                            if (position < 0) {
                                questions.clear();
                            } else {
                                questions.remove(position);
                            }
                            // 已在列表中的问题不再重复加入
                            int at = position < 0 ? 0 : position;
                            for (Question question : response.getInfos().getList()) {
                                if (!isShown(question)) {
                                    // at advances after each insert so several new questions keep
                                    // their reply order; on a full reload, duplicates inside the
                                    // reply itself are dropped too.
                                    questions.add(at++, question);
                                }
                            }
                            questionAdapter.setData(questions);
                        } else {
                            // On a non-success code the list is left unchanged, so a skipped row
                            // stays visible.
                            Toast.makeText(QuestionsActivity.this, "请稍后再试，" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Toast.makeText(QuestionsActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
