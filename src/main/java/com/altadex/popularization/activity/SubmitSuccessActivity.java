/*
 * Shown after an answer is accepted and offers two ways on: another round of questions of the same
 * type, or back to the home screen.
 */
package com.altadex.popularization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altadex.popularization.R;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Constants;

/**
 * 回答提交成功：继续答题（同类型问题列表）或返回首页
 */
public class SubmitSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_success);
        CCNavBar navbar = findViewById(R.id.ccnavbar);
        navbar.setTitle("提交成功");
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    public void continueClick(View view) {
        Intent intent = new Intent(this, QuestionsActivity.class);
        // The QUESTION_TYPE extra is passed through unchanged, so QuestionsActivity reopens the
        // same voice or text list.
        intent.putExtra(Constants.QUESTION_TYPE, getIntent().getStringExtra(Constants.QUESTION_TYPE));
        startActivity(intent);
        finish();
    }

    public void backHomeClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and closes the screens
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
