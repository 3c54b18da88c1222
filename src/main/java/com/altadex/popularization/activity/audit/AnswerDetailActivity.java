/*
 * Displays the title and text of one answer passed in the Intent. When the screen is launched with
 * IS_UNAUDIT true, it also offers a right-hand nav action that opens the text or voice answering
 * screen for the attached question. The question and the answer both arrive as Serializable
 * extras; the question is read up front but only used inside the right-click handler.
 */
package com.altadex.popularization.activity.audit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.altadex.popularization.R;
import com.altadex.popularization.activity.SpeechAnswerActivity;
import com.altadex.popularization.activity.TextAnswerActivity;
import com.altadex.popularization.api.models.audit.AuditAnswerInfo;
import com.altadex.popularization.api.models.questions.Question;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Constants;

public class AnswerDetailActivity extends BaseActivity {
    private CCNavBar navbar;
    /**
     * Set from the IS_UNAUDIT extra, which defaults to false; only true keeps the right nav button
     * visible.
     */
    private boolean isAudit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        navbar = findViewById(R.id.ccnavbar);
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        isAudit = getIntent().getBooleanExtra("IS_UNAUDIT", false);
        // Declared final so the anonymous click listener below can capture it.
        final Question question = (Question) getIntent().getSerializableExtra("QUESTION_DATA");
        if (isAudit) {
            //未审核
            navbar.hideRight(false);
        } else {
            //已审核
            navbar.hideRight(true);
        }
        navbar.setOnTitleRightOnClickListener(new CCNavBar.TitleRightOnClickListener() {
            @Override
            public void onRightClick() {
                //文字答题
                if (question.getProblemType() == Constants.PROBLEM_TYPE_TEXT) {
                    Intent intent = new Intent(AnswerDetailActivity.this, TextAnswerActivity.class);
                    intent.putExtra("QUESTION_DATA", question);
                    intent.putExtra("QUESTION_TYPE", "QUESTION_TYPE_TEXT");
                    startActivity(intent);
                }

                //语音答题
                if (question.getProblemType() == Constants.PROBLEM_TYPE_VOICE) {
                    Intent intent = new Intent(AnswerDetailActivity.this, SpeechAnswerActivity.class);
                    intent.putExtra("QUESTION_DATA", question);
                    intent.putExtra("QUESTION_TYPE", "QUESTION_TYPE_SPEECH");
                    startActivity(intent);
                }
            }
        });

        // Reads the Serializable extra that the list screens put under ANSWER_DATA and fills the
        // two text views from it.
        AuditAnswerInfo answerInfo = (AuditAnswerInfo) getIntent().getSerializableExtra("ANSWER_DATA");
        ((TextView) findViewById(R.id.tv_title)).setText(answerInfo.getAnswerTitle());
        ((TextView) findViewById(R.id.tv_answer)).setText(answerInfo.getAnswer());
    }
}
