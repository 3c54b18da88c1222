/*
 * Turns a hand-drawn signature into an uploaded PNG and records its address for the signed-in
 * doctor. submit saves the SignatureView bitmap to the cache, fetches an upload token and uploads
 * the file under a fresh key. sign then sends domain plus key to the server. One CustomDialog,
 * held in a field, stays open across the whole chain; sign's success path and fail close it, and
 * success also closes the screen.
 */
package com.altadex.popularization.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.altadex.popularization.R;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.answer.QiNiuResponse;
import com.altadex.popularization.api.models.login.SignatureParams;
import com.altadex.popularization.api.models.response.BaseResponse;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.UploadUtil;
import com.altadex.popularization.view.CustomDialog;
import com.altadex.popularization.view.SignatureView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 授权书签名：手写签名，上传签名图片后提交签名地址。
 */
public class SignatureActivity extends BaseActivity {

    private SignatureView signatureView;
    /**
     * A field rather than a local so that sign and fail, called later in the chain, can dismiss
     * the dialog that submit opened.
     */
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        CCNavBar navbar = findViewById(R.id.ccnavbar);
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        signatureView = findViewById(R.id.signature_view);
        findViewById(R.id.btn_clear).setOnClickListener(v -> signatureView.clear());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // An empty pad is rejected before any file or network work.
        if (signatureView.isEmpty()) {
            Toast.makeText(this, "请先签名", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same cache file is used every time, so a new attempt overwrites the previous image;
        // only the upload key changes.
        File file = new File(getCacheDir(), "signature.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "签名保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        customDialog = new CustomDialog(this, "提交中...");
        customDialog.show();
        Api.getInstance().getQiniuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<QiNiuResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<QiNiuResponse> response) {
                        if (!response.getCode().equals("000000")) {
                            fail(response.getMessage());
                            return;
                        }
                        String domain = response.getInfos().getDomain();
                        // Doctor id plus the current millisecond clock gives each attempt its own
                        // key, e.g. doctor 7 yields signature_7_ followed by the millisecond count
                        // and .png.
                        String key = "signature_" + sp.getUser().getDoctorInfo().getDoctorId() + "_" + System.currentTimeMillis() + ".png";
                        // The callback's key k is joined to the token reply's domain, so the
                        // stored address points to the object just uploaded.
                        UploadUtil.upload(file, key, response.getInfos().getToken(), (k, info, res) -> {
                            if (info.isOK()) {
                                sign(domain + k);
                            } else {
                                fail("签名上传失败");
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        fail("请稍后再试");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Second network step, reached only after a successful upload; the url is the domain plus the
     * uploaded key.
     */
    private void sign(String url) {
        SignatureParams params = new SignatureParams();
        params.setDoctorId(sp.getUser().getDoctorInfo().getDoctorId());
        params.setSignature(url);
        Api.getInstance().signature(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getCode().equals("000000")) {
                            customDialog.dismiss();
                            Toast.makeText(SignatureActivity.this, "签名提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            fail(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        fail("请稍后再试");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Common failure exit for every step after the file is written: it closes the dialog and
     * prefixes the cause, e.g. 签名提交失败，请稍后再试 for a network error.
     */
    private void fail(String message) {
        customDialog.dismiss();
        Toast.makeText(this, "签名提交失败，" + message, Toast.LENGTH_SHORT).show();
    }
}
