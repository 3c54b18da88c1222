/*
 * Signs the user in with an account and a four-character code, and can request that code for the
 * entered number. Button clicks go through onClick to login, getCode or apply. Each network call
 * runs on the io scheduler, reports back on the main thread and shows a progress dialog until it
 * ends. A successful code request starts a one-minute countdown that blocks further requests, and
 * onDestroy cancels that countdown. A successful login stores the returned user data, opens
 * MainActivity and closes this screen.
 */
package com.altadex.popularization.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.altadex.popularization.R;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.login.CodeResponse;
import com.altadex.popularization.api.models.user.UserResponse;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Utils;
import com.altadex.popularization.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private CCNavBar navbar;
	private Button bt_login, bt_apply, bt_getCode;
	private EditText et_account, et_pwd;
	/**
	 * Starts true and is set false during the countdown and true again when it finishes; getCode
	 * returns early while it is false.
	 */
	private boolean isCanGetCode = true;
	private CheckBox checkbox_agree;
	// 验证码倒计时，界面销毁时取消
	private CountDownTimer countDownTimer;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		navbar = findViewById(R.id.ccnavbar);
		navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}

		});
		et_account = findViewById(R.id.et_account);
		et_pwd = findViewById(R.id.et_pwd);
		bt_login = findViewById(R.id.bt_login);
		bt_apply = findViewById(R.id.bt_apply);
		bt_getCode = findViewById(R.id.bt_getCode);

		bt_login.setOnClickListener(this);
		bt_apply.setOnClickListener(this);
		bt_getCode.setOnClickListener(this);
		checkbox_agree = findViewById(R.id.checkbox_agree);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.bt_apply:
				apply();
				break;
			case R.id.bt_getCode:
				getCode();
				break;
			case R.id.bt_login:
				login();
				break;
		}
	}

	/**
	 * The checks run in a fixed order: account not empty, code not empty, code exactly four
	 * characters, agreement box ticked. Only after all four pass is the progress dialog shown and
	 * the request sent.
	 */
	private void login() {
		String account = et_account.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, R.string.account_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.password_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// The length is measured after trim, so " 1234 " passes while "123" or "12345" is
		// rejected.
		if (pwd.length() != 4) {
			Toast.makeText(this, R.string.error_pdw_len, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog's button does nothing beyond closing it; the user must tick the box and press
		// login again.
		if (!checkbox_agree.isChecked()) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请阅读《名医科普用户使用协议》及《隐私协议》后勾选同意").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
			return;
		}
		CustomDialog customDialog = new CustomDialog(this, "正在登录...");
		customDialog.show();
		// The network call runs on Schedulers.io and the callbacks run on the main thread, which
		// the dialog and toasts require.
		Api.getInstance().login(account, pwd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserResponse>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(UserResponse response) {
				// The dialog is dismissed in onNext, onError and onComplete, so it also closes
				// when the stream ends without emitting a response.
				customDialog.dismiss();
				System.out.println(response);
				// Only a code equal to this literal stores the user data and login flag and opens
				// MainActivity. finish removes this screen, so pressing back from MainActivity
				// does not return here; any other code shows the server message.
				if (response.getCode().equals("000000")) {
					sp.setUserBean(response.getInfos());
					sp.setLogin(true);
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(LoginActivity.this, "登录失败：" + response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable e) {
				customDialog.dismiss();
				Toast.makeText(LoginActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {
				customDialog.dismiss();
			}
		});
	}

	private void apply() {
		startActivity(new Intent(this, ApplyEnterActivity.class));
	}

	private void getCode() {
		// An empty number returns before the countdown check, and a second tap during the
		// countdown returns without showing a dialog or sending a request.
		if (Utils.isEmpty(et_account.getText())) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isCanGetCode) {
			return;
		}
		CustomDialog customDialog = new CustomDialog(this, "正在发送...");
		customDialog.show();
		Api.getInstance().getCode(et_account.getText().toString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<CodeResponse>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(CodeResponse response) {
				customDialog.dismiss();
				if (response.getCode().equals("000000")) {
					Toast.makeText(LoginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
					countDown();
				}else{
					Toast.makeText(LoginActivity.this, "验证码发送失败，" + response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable e) {
				customDialog.dismiss();
				Toast.makeText(LoginActivity.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {
				customDialog.dismiss();
			}
		});
	}

	private void countDown() {
		// Runs for 60000 ms and ticks every 1000 ms; the label shows millisUntilFinished / 1000
		// with integer division, so 59400 ms left displays 59. The button stays disabled until
		// onFinish restores its text and the flag.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				isCanGetCode = false;
				bt_getCode.setEnabled(false);
				bt_getCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				isCanGetCode = true;
				bt_getCode.setEnabled(true);
				bt_getCode.setText("获取验证码");
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button of a destroyed activity; the
		// null check covers the case where no code was ever sent.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}


	/**
	 * Public and takes a View to match the handler signature used from layouts. Both handlers open
	 * BeforeReadActivity and differ only in the WEB_TYPE extra they pass.
	 */
	public void userAgreementClick(View view) {
		Intent intent = new Intent(this, BeforeReadActivity.class);
		intent.putExtra("WEB_TYPE", "WEB_TYPE_AGREEMENT");
		startActivity(intent);
	}

	public void yinsiClick(View view) {
		Intent intent = new Intent(this, BeforeReadActivity.class);
		intent.putExtra("WEB_TYPE", "WEB_TYPE_YINSI");
		startActivity(intent);
	}
}
