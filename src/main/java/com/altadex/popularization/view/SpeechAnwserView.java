/*
 * An XPopup popup that inflates popup_speech_answer and shows the answer passed to its
 * constructor. A ScrollingMovementMethod lets long answers scroll inside the text view.
 */
package com.altadex.popularization.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.altadex.popularization.R;
import com.lxj.xpopup.core.BasePopupView;

/**
 * 语音回答时显示参考答案的弹窗
 */
public class SpeechAnwserView extends BasePopupView {
    private final String answer;

    public SpeechAnwserView(Context context, String answer) {
        super(context);
        this.answer = answer;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_speech_answer;
    }

    @Override
    protected void onCreate() {
        // The answer waits in a field because the layout's views can only be looked up once
        // onCreate runs.
        TextView tv_answer = findViewById(R.id.tv_answer);
        tv_answer.setText(answer);
        tv_answer.setMovementMethod(new ScrollingMovementMethod());
    }
}
