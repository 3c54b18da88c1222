/*
 * Shows the signed-in doctor's profile and answer and audit counts, sends taps to the question,
 * answer-count, audit, video, signature and login screens, and runs an in-app update. onCreate
 * fills the profile from the stored user and asks the server for the update setting, while
 * onResume reloads the counts each time the screen comes back. When the server's Android version
 * is newer, a dialog leads to getInstallFilePath. From there installApp runs if the file is
 * already there, and downloadNewApk runs otherwise. downloadNewApk enqueues a DownloadManager job,
 * registers a completion receiver and polls progress on a worker thread. androidVersionNumber and
 * downloadReceiver are the state shared across these steps.
 */
package com.altadex.popularization.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.altadex.popularization.R;
import com.altadex.popularization.activity.answer_count.AnswerCountActivity;
import com.altadex.popularization.activity.audit.AuditActivity;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.answer.AnswerCount;
import com.altadex.popularization.api.models.response.BaseResponse;
import com.altadex.popularization.api.models.response.GlobalValue;
import com.altadex.popularization.api.models.user.DoctorInfo;
import com.altadex.popularization.api.models.user.User;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.DownloadProgressDialog;
import com.altadex.popularization.untils.AppUtils;
import com.altadex.popularization.untils.Constants;
import com.altadex.popularization.untils.ImageUtil;
import com.altadex.popularization.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import retrofit2.HttpException;

public class MainActivity extends BaseActivity {

    private TextView tv_username, tv_level, tv_hospital, tv_department;
    private TextView tv_answer_total, tv_speech_account, tv_text_count, tv_unaudit_count, tv_audited_count, tv_auditerror_count;

    /**
     * Set from the global-value response with spaces stripped. getInstallFilePath and
     * downloadNewApk build the file name and URL from androidVersionNumber, so they are only
     * reached from dialogs shown after it has been assigned.
     */
    private String androidVersionNumber, iosVersionNumber;

    /**
     * Doctor part of the stored user, read once in onCreate to fill the header views.
     */
    private DoctorInfo doctorInfo;

    // 用户信息
    private User user;

    /**
     * Last counts returned by getCount, replaced on each successful reply.
     */
    private AnswerCount answerCount;

    // 监听下载完成的广播接收者，界面销毁时仍未收到完成广播则注销
    private BroadcastReceiver downloadReceiver;

    /**
     * Requested at runtime on Android 6.0 and above; the denial handler reacts only to the read
     * and write entries.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.WRITE_MEDIA_STORAGE"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The user is read from sp and its doctor info is dereferenced right away, so a stored
        // user with doctor info must exist before this screen opens.
        user = sp.getUser();
        doctorInfo = user.getDoctorInfo();
        // Must run before the setText calls, because the TextView fields stay null until initView
        // looks them up.
        initView();

        tv_username.setText(doctorInfo.getName());
        tv_hospital.setText(doctorInfo.getHospitalName());
        tv_department.setText(doctorInfo.getDepartmentName());
        tv_level.setText(doctorInfo.getClinicalLevelName());

        // 申请文件读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions(PERMISSIONS_STORAGE, new PermissionListener() {
                @Override
                public void granted() {
                    System.out.println("权限申请通过");
                }

                @Override
                public void denied(List<String> deniedPermissions) {
                    // Shows one toast for each denied read or write permission, so denying both
                    // shows it twice; other denied entries are ignored.
                    for (String permission : deniedPermissions) {
                        if (permission.equals("android.permission.READ_EXTERNAL_STORAGE") || permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            Toast.makeText(MainActivity.this, "请检查是否打开文件读写权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        ImageUtil.show(MainActivity.this, findViewById(R.id.iv_usericon), user.getDoctorInfo().getImageUrl());

        // The update check runs once per creation; refreshing the counts is left to onResume.
        getGlobalValue();
    }

    /**
     * Written by getGlobalValue before the request and read inside its callback; when it is null,
     * the callback skips the update check.
     */
    private String versionName;

    /**
     * Fetches the server setting keyed "updateType". When that setting names a newer Android
     * build, it shows an update dialog whose buttons depend on the setting's value.
     */
    private void getGlobalValue() {
        String appVersionCode = AppUtils.getVersionCode(MainActivity.this) + "";
        versionName = AppUtils.getVersionName(MainActivity.this);
        String appName = AppUtils.getAppName(MainActivity.this);
        String packageName = AppUtils.getPackageName(MainActivity.this);

        System.out.println("\n应用名称：" + appName + "\n版本名称：" + versionName + "\n版本号：" + appVersionCode + "\n应用包名：" + packageName);

        // The request runs on an io thread and is delivered on the main thread, so the dialogs
        // below can be built directly in onNext.
        Api.getInstance().getGlobalValue("updateType")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<GlobalValue>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<GlobalValue> response) {
                        System.out.println(response);
                        // Any other response code is ignored without notice, and network errors
                        // are only printed.
                        if (response.getCode().equals("000000")) {

                            String updateType = response.getInfos().getGlobalValue();
                            String remark = response.getInfos().getRemark();
                            // An empty remark falls back to a built-in message for the dialog
                            // text.
                            if (remark.length() == 0) {
                                remark = "有新版本，请前往商店更新。";
                            }
                            // Value "0" turns the check off, and the next two checks return early
                            // so no dialog appears without both version names.
                            if (updateType.equals("0")) return;
                            if (versionName == null) return;
                            if (response.getInfos().getAndroidVersionNumber() == null) return;

                            // 后台android版本号
                            androidVersionNumber = response.getInfos().getAndroidVersionNumber().replaceAll(" ", "");
                            iosVersionNumber = response.getInfos().getIosVersionNumber().replaceAll(" ", "");

                            // A blank server version skips the check. Only a compareVersion result
                            // of -1, which the log text reads as the local build being older,
                            // opens a dialog; 0 and 1 only log.
                            if (androidVersionNumber.length() > 0) {
                                int isUpgrade = AppUtils.compareVersion(versionName, androidVersionNumber);
                                System.out.println("比较结果：" + isUpgrade);
                                if (isUpgrade == 0) {
                                    System.out.println("-----------" + "版本号相同，不需更新");
                                }
                                if (isUpgrade == 1) {
                                    System.out.println("-----------" + "本地版本号大于后台版本号，不需更新");
                                }
                                if (isUpgrade == -1) {
                                    System.out.println("-----------" + "本地版本号小于后台版本号，需要更新");
                                    // Type "1" offers a later button next to the update button.
                                    if (updateType.equals("1")) {
                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle("版本更新提示")
                                                .setMessage(remark)
                                                .setNegativeButton("稍后再说", null)
                                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();
                                    }
                                    // Type "2" has only the update button. An APK already at the
                                    // install path is installed directly instead of being
                                    // downloaded again.
                                    if (updateType.equals("2")) {
                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle("版本更新提示")
                                                .setMessage(remark)
                                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String path = getInstallFilePath();
                                                        File file = new File(path);
                                                        if (file.exists()) {
                                                            installApp(path);
                                                        } else {
                                                            // 更新逻辑
                                                            downloadNewApk();
                                                        }
                                                    }
                                                })
                                                .show();
                                    }
                                    // Type "3" works like "2" but first sets the login flag in sp
                                    // to false, before either installing or downloading.
                                    if (updateType.equals("3")) {
                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle("版本更新提示")
                                                .setMessage(remark)
                                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String path = getInstallFilePath();
                                                        File file = new File(path);
                                                        sp.setLogin(false);
                                                        if (file.exists()) {
                                                            installApp(path);
                                                        } else {
                                                            // 更新逻辑
                                                            downloadNewApk();
                                                        }
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("请求出错：" + e);
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("请求完成");
                    }
                });
    }

    // 下载新版安装文件
    private void downloadNewApk() {

        // The server version is inserted into the file-name part of the URL, so it has to match
        // the published file name exactly; the same version also names the local file.
        String url = "http://downloads.example/download/%E5%90%8D%E5%8C%BB%E7%A7%91%E6%99%AE" + "(" + androidVersionNumber + ").apk";

        // The download is written straight to the install path, the same path installApp reads
        // later.
        final File installFile = new File(getInstallFilePath());
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.fromFile(installFile));
        // The returned id links the completion receiver and the progress poller, which are both
        // set up right after enqueueing.
        final long downloadId = downloadManager.enqueue(request);

        // 注册广播接收者，监听下载状态
        registerDownLoadFinishReceiver(downloadId);

        // 显示下载进度
        showDownloadDialog(downloadId);
    }

    /**
     * Installs on DownloadManager's completion broadcast. The id check makes sure only the
     * download enqueued here starts an install, not any other completion the receiver hears about.
     */
    private void registerDownLoadFinishReceiver(long downloadId){
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the id extra yields -1.
                long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == completeDownLoadId) {
                    // 注销对下载的广播监听
                    context.unregisterReceiver(this);
                    downloadReceiver = null;
                    // 安装应用
                    installApp(getInstallFilePath());
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // A receiver left from an earlier download is dropped first, so at most one is registered
        // at a time and only the newest id can start an install.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = receiver;
        registerReceiver(receiver,intentFilter);
    }

    /**
     * Builds the app-specific Downloads directory, then "/", a fixed name, "(", the version and
     * ").apk". For example, version 2.1.0 gives a name ending in "(2.1.0).apk".
     */
    private String getInstallFilePath(){
        String fileAbsPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/";
        String apkName = "名医科普"+"("+androidVersionNumber+").apk";
        System.out.println("路径："+fileAbsPath + apkName);
        return fileAbsPath + apkName;
    }

    /**
     * Opens the system package installer for the APK and ends this app's process right after
     * starting it. Any exception is printed and the app keeps running.
     */
    private void installApp(String installFilePath) {
        System.out.println("--==安装应用");

        try {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //兼容7.0
                File file = new File(installFilePath);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // getUriForFile throws when this authority or the file's path is not configured
                // for a FileProvider, and the catch below then only prints it.
                Uri uri = FileProvider.getUriForFile(this, "com.altadex.popularization.provider", file);
                newIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                newIntent.setDataAndType(Uri.fromFile(new File(installFilePath)), "application/vnd.android.package-archive");
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(newIntent);

            //结束当前程序
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blank styled dialog and a horizontal progress dialog, then polls DownloadManager on
     * a new thread until the job succeeds, fails or disappears.
     */
    private void showDownloadDialog(final long downloadId) {

        Dialog loading = new Dialog(MainActivity.this, R.style.custom_dialog);
        loading.setOwnerActivity(MainActivity.this);
        loading.show();

        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this);
        progressDialog.setProgressStyle(DownloadProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("下载提示");
        progressDialog.setMessage("如果下载完成后无法安装，请前往商店下载。\n" + "当前下载进度:");
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the dialog stays until the poller dismisses it on failure or when the
        // row is gone.
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                // Each pass builds a fresh query by id and closes its cursor at the end.
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    DownloadManager downloadManager = (DownloadManager) getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(q);

                    // No row means the download was removed: stop following it.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        loading.dismiss();
                        progressDialog.dismiss();
                        break;
                    }

                    // Byte counts are read as int, and progress is set in bytes, so the bar's
                    // maximum is the total size rather than 100.
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    progressDialog.setProgress(bytes_downloaded);
                    progressDialog.setMax(bytes_total);
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // On success only the plain dialog is closed, and the progress dialog stays up
                    // while the completion receiver starts the install, which ends the process. On
                    // failure both dialogs close.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                        loading.dismiss();
                    }
                    if (status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                        loading.dismiss();
                        progressDialog.dismiss();
                    }
                    // The percentage uses a long product, because a 30,000,000-byte file gives
                    // 30,000,000 × 100 = 3,000,000,000, past the int limit. For example, 512,000
                    // of 2,048,000 bytes gives 25.
                    final int dl_progress = (int) (bytes_downloaded * 100L / bytes_total);

                    // The percentage is only logged; it is not shown in the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("dl_progress = " + dl_progress);
                        }
                    });
                    cursor.close();
                }
            }

        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the counts every time the screen returns to the foreground, not just on
        // creation.
        getCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A receiver still waiting for a download is unregistered here so it does not outlive the
        // activity.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Looks up every view field and is called from onCreate before any text is set. The video
     * consultation area is made invisible, so it still keeps its layout space.
     */
    public void initView() {
        tv_username = findViewById(R.id.tv_username);
        tv_level = findViewById(R.id.tv_level);
        tv_hospital = findViewById(R.id.tv_hospital);
        tv_department = findViewById(R.id.tv_department);

        tv_answer_total = findViewById(R.id.tv_answer_total);
        tv_speech_account = findViewById(R.id.tv_speech_account);
        tv_text_count = findViewById(R.id.tv_text_count);
        tv_unaudit_count = findViewById(R.id.tv_unaudit_count);
        tv_audited_count = findViewById(R.id.tv_audited_count);
        tv_auditerror_count = findViewById(R.id.tv_auditerror_count);

        // 视频问诊隐藏
        ConstraintLayout video_order_view = findViewById(R.id.view_video_order);
        video_order_view.setVisibility(View.INVISIBLE);
    }

    /**
     * The three answer-count handlers differ only in the PROBLEM_TYPE constant passed to
     * AnswerCountActivity.
     */
    public void item_answer_total_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, AnswerCountActivity.class);
        intent.putExtra("PROBLEM_TYPE", Constants.PROBLEM_TYPE_ALL);
        startActivity(intent);
    }

    public void item_speech_count_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, AnswerCountActivity.class);
        intent.putExtra("PROBLEM_TYPE", Constants.PROBLEM_TYPE_VOICE);
        startActivity(intent);
    }

    public void item_text_count_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, AnswerCountActivity.class);
        intent.putExtra("PROBLEM_TYPE", Constants.PROBLEM_TYPE_TEXT);
        startActivity(intent);
    }

    public void item_video_count_onclick(View v) {
    }

    /**
     * The three audit handlers pass AUDITSTATE 1, 2 or 3 to AuditActivity, one value per status
     * row.
     */
    public void item_status_wait_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, AuditActivity.class);
        intent.putExtra("AUDITSTATE", 1);
        startActivity(intent);
    }

    public void item_status_success_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, AuditActivity.class);
        intent.putExtra("AUDITSTATE", 2);
        startActivity(intent);
    }

    public void item_status_failed_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, AuditActivity.class);
        intent.putExtra("AUDITSTATE", 3);
        startActivity(intent);
    }

    /**
     * QUESTION_TYPE is passed as a string literal, not as a constant from Constants.
     */
    public void speech_btn_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, QuestionsActivity.class);
        intent.putExtra("QUESTION_TYPE", "QUESTION_TYPE_SPEECH");
        startActivity(intent);
    }

    public void text_btn_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, QuestionsActivity.class);
        intent.putExtra("QUESTION_TYPE", "QUESTION_TYPE_TEXT");
        startActivity(intent);
    }

    public void video_btn_onclick(View v) {
        Intent intent = new Intent(MainActivity.this, VideoOrderActivity.class);
        startActivity(intent);
    }

    /**
     * A confirmed logout clears the login flag through sp, opens LoginActivity and finishes this
     * screen, so back does not return to it.
     */
    public void logoutClick(View v) {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("提示")
                .setMessage(R.string.logout_tip)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.setLogin(false);
                        Toast.makeText(MainActivity.this, R.string.logout_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Shows a loading dialog, asks the server for the stored doctor's counts and fills the six
     * count views. The dialog is closed on reply, on error and on completion.
     */
    public void getCount() {
        CustomDialog myDialog = new CustomDialog(MainActivity.this, "加载中...");
        myDialog.show();
        Api.getInstance()
                .answerCount(sp.getUser().getDoctorInfo().getDoctorId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<AnswerCount>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<AnswerCount> response) {
                        myDialog.dismiss();
                        // Any other code shows the server message in a toast, and the views keep
                        // their previous values.
                        if (response.getCode().equals("000000")) {
                            answerCount = response.getInfos();
                            // observeOn already delivers on the main thread, so this runnable runs
                            // at once rather than being posted.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_answer_total.setText(answerCount.getTotalCount() + "");
                                    tv_speech_account.setText(answerCount.getVoiceCount() + "");
                                    tv_text_count.setText(answerCount.getTextCount() + "");
                                    tv_unaudit_count.setText(answerCount.getUnauditedCount() + "");
                                    tv_audited_count.setText(answerCount.getAuditedCount() + "");
                                    tv_auditerror_count.setText(answerCount.getAuditErrorCount() + "");

                                    // Signature states 0 and 3 each bring up a non-cancelable
                                    // prompt leading to SignatureActivity, and other values show
                                    // nothing. Because getCount runs on every resume, the prompt
                                    // reappears until the state changes.
                                    if (answerCount.getSignature() == 0) {
                                        jumpToSign("授权书未签名，请签名。\n请使用正楷体签名，笔画清晰。");
                                    }
                                    if (answerCount.getSignature() == 3) {
                                        jumpToSign("授权书签名未审核通过，请签名。\n请使用正楷体签名，笔画清晰。");
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(MainActivity.this, "请稍后再试" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        myDialog.dismiss();
                        Toast.makeText(MainActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                        // Only HTTP 403 gets further handling: a non-cancelable dialog clears the
                        // login flag and sends the user to LoginActivity. Other errors end with
                        // the toast.
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            System.out.println(httpException.code());
                            if (httpException.code() == 403) {
                                System.out.println("登录失效，请重新登录");
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("提示")
                                        .setMessage("登录失效，请重新登录")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                sp.setLogin(false);
                                                Toast.makeText(MainActivity.this, R.string.logout_success, Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        myDialog.dismiss();
                    }
                });
    }

    /**
     * The prompt cannot be cancelled and has a single button, so the only way on is
     * SignatureActivity; this screen stays beneath it.
     */
    private void jumpToSign(String tip) {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("提示")
                .setMessage(tip)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, SignatureActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
