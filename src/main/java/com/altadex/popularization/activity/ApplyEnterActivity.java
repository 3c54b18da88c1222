/*
 * Collects a doctor's application to join from six text fields and sends it to the server with an
 * SMS verification code. getCode requests the code for the entered phone, and a success reply
 * starts countDown. While the 60-second countdown runs, the button is disabled and isCanGetCode is
 * false, so no second request goes out. submit checks that all six fields are filled, sends the
 * trimmed values and the code through Api.register, and closes the screen when the server answers
 * "000000". Both requests run on the io scheduler and deliver on the main thread, each showing a
 * CustomDialog while it waits.
 */
package com.altadex.popularization.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.altadex.popularization.R;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.login.ApplyEnterParams;
import com.altadex.popularization.api.models.login.CodeResponse;
import com.altadex.popularization.api.models.response.BaseResponse;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A doctor's application to join: the form fills ApplyEnterParams and is sent with the SMS code.
 */
public class ApplyEnterActivity extends BaseActivity {

    private EditText et_name, et_phone, et_code, et_hospital, et_department, et_level;
    private Button bt_getCode;
    /**
     * Cleared by countDown and set again only in the timer's onFinish; getCode returns silently
     * while it is false.
     */
    private boolean isCanGetCode = true;
    // 验证码倒计时，界面销毁时取消
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_enter);
        CCNavBar navbar = findViewById(R.id.ccnavbar);
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_hospital = findViewById(R.id.et_hospital);
        et_department = findViewById(R.id.et_department);
        et_level = findViewById(R.id.et_level);
        bt_getCode = findViewById(R.id.bt_getCode);
        bt_getCode.setOnClickListener(v -> getCode());
        findViewById(R.id.bt_submit).setOnClickListener(v -> submit());
    }

    /**
     * Trimmed text of a field, so input made only of spaces counts as empty in getCode and submit,
     * and no leading or trailing blanks reach the server.
     */
    private String value(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void getCode() {
        String phone = value(et_phone);
        // The phone check runs before the countdown check, so an empty phone field gets a toast
        // even while the timer is running.
        if (phone.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isCanGetCode) {
            return;
        }
        // The dialog is a local, so each request closes its own instance; a reply, an error and
        // completion each dismiss it.
        CustomDialog customDialog = new CustomDialog(this, "正在发送...");
        customDialog.show();
        Api.getInstance().getCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CodeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CodeResponse response) {
                        customDialog.dismiss();
                        // Only the "000000" reply code starts the countdown; any other code shows
                        // the server message and leaves the button usable for another try.
                        if (response.getCode().equals("000000")) {
                            Toast.makeText(ApplyEnterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                            countDown();
                        } else {
                            Toast.makeText(ApplyEnterActivity.this, "验证码发送失败，" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        customDialog.dismiss();
                        Toast.makeText(ApplyEnterActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        customDialog.dismiss();
                    }
                });
    }

    private void countDown() {
        isCanGetCode = false;
        bt_getCode.setEnabled(false);
        // Ticks once per second for 60 seconds and onTick gets the remaining milliseconds, so
        // 59000 shows 重新获取(59) and 58400 shows 58, because integer division drops the fraction.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bt_getCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // Flag, enabled state and label are restored together so the next getCode call can
                // go through.
                isCanGetCode = true;
                bt_getCode.setEnabled(true);
                bt_getCode.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownTimer stays null until a code was sent successfully; cancelling stops pending
        // ticks from writing to the button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Every field is required: the first empty one is named by its hint and nothing is sent.
     */
    private void submit() {
        // The array order decides which field is reported when several are empty; the SMS code
        // field is checked third, after name and phone.
        for (EditText field : new EditText[]{et_name, et_phone, et_code, et_hospital, et_department, et_level}) {
            if (value(field).isEmpty()) {
                Toast.makeText(this, "请输入" + field.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The code field is not part of ApplyEnterParams; it goes as the separate first argument
        // of register.
        ApplyEnterParams params = new ApplyEnterParams();
        params.setName(value(et_name));
        params.setPhone(value(et_phone));
        params.setHospitalName(value(et_hospital));
        params.setDepartmentName(value(et_department));
        params.setClinicalLevelName(value(et_level));
        CustomDialog customDialog = new CustomDialog(this, "正在提交...");
        customDialog.show();
        Api.getInstance().register(value(et_code), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        customDialog.dismiss();
                        // Only "000000" shows the pending-review toast and closes the screen;
                        // otherwise the server message is shown and the filled form stays for a
                        // retry.
                        if (response.getCode().equals("000000")) {
                            Toast.makeText(ApplyEnterActivity.this, "申请已提交，请等待审核", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ApplyEnterActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        customDialog.dismiss();
                        Toast.makeText(ApplyEnterActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        customDialog.dismiss();
                    }
                });
    }
}
