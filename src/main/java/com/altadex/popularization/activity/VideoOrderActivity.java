/*
 * Books a visit: the user picks a date and a time from dialogs, chooses a location from a spinner
 * and confirms before the order is sent. The pickers write zero-padded text into two EditTexts.
 * The commit button checks that both fields are filled and shows the chosen values for
 * confirmation. commitOrder builds the request from the same views and keeps the request's
 * Disposable. onDestroy disposes it so a pending request delivers no callbacks after the screen is
 * gone.
 */
package com.altadex.popularization.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.altadex.popularization.R;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.order.OrderVisitParams;
import com.altadex.popularization.api.models.response.BaseResponse;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Utils;
import com.altadex.popularization.view.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.Locale;

public class VideoOrderActivity extends BaseActivity implements View.OnClickListener {

    private CCNavBar navbar;
    private EditText choose_date,choose_time;
    private Spinner sp_location;
    private String chooseDate;
    private String chooseTime;
    DateFormat format = DateFormat.getDateTimeInstance();
    /**
     * Only supplies the pickers' starting values. It is read but never updated, so the pickers
     * open at the moment the activity was created, not at the last choice.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /** The pending order request, disposed when the screen is destroyed. */
    private Disposable orderDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_order);
        navbar = this.findViewById(R.id.ccnavbar);
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener(){

            @Override
            public void onBackClick() {
                VideoOrderActivity.this.finish();
            }
        });
        choose_date = findViewById(R.id.choose_date);
        choose_date.setOnClickListener(this);
        choose_time = findViewById(R.id.choose_time);
        choose_time.setOnClickListener(this);
        sp_location = findViewById(R.id.sp_location);
        findViewById(R.id.commit_order).setOnClickListener(this);
    }

    /**
     * Writes the chosen date into tv as year-month-day. DatePicker months start at zero, hence the
     * +1; for example month 2 and day 7 become "03" and "07".
     */
    public static void showDatePickerDialog(Activity activity, int theme,TextView tv,Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, theme,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int dayOfMonth) {
                String y = year + "";
                String m = (month + 1) < 10 ? ("0" + (month + 1)) : (month + 1) + "";
                String day = dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth + "";
                tv.setText(y + "-" + m + "-" + day);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum date is the current time, so days before today cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }
    /**
     * Uses a 24-hour clock (the final true) and writes hour:minute, zero-padded; for example 9 and
     * 5 become "09:05".
     */
    public static void showTimePickerDialog(Activity activity, int theme,TextView tv,Calendar calendar) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, theme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                String h = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
                String min = minute < 10 ? "0" + minute : minute + "";
                tv.setText(h+":"+min);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }
    @Override
    public void onClick(View view) {
        // Date and time clicks open the pickers with different themes; the commit click validates
        // the fields and confirms first.
        switch (view.getId()){
            case R.id.choose_date:
                showDatePickerDialog(this,android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,choose_date,calendar);
                break;
            case R.id.choose_time:
                showTimePickerDialog(this,android.app.AlertDialog.THEME_HOLO_LIGHT,choose_time,calendar);
                break;
            case R.id.commit_order:
                // Both fields must hold text. Only the pickers fill them, so an empty field means
                // that picker was never confirmed.
                if (Utils.isEmpty(choose_date.getText().toString()) || Utils.isEmpty(choose_time.getText().toString())){
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("请选择日期和时间")
                            .setPositiveButton("确认",null).show();
                }else{
                    // The location shown is the spinner's selected item, the one commitOrder sends.
                    String msg = "预约时间：\n"+choose_date.getText().toString()+"\n"+choose_time.getText().toString()+"\n地点："+sp_location.getSelectedItem().toString();
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(msg)
                            .setNegativeButton("取消",null)
                            .setPositiveButton("确认预约", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    commitOrder();
                                }
                            }).show();
                }

                break;
        }
    }
    /**
     * Sends the date and time as the text shown in the fields and the location as the spinner's
     * selected item text, so the order matches the confirmation message. The doctor id comes from
     * the user in sp.
     */
    public void commitOrder(){
        CustomDialog customDialog = new CustomDialog(this,"提交中...");
        customDialog.show();
        OrderVisitParams params  = new OrderVisitParams();
        params.setDay(choose_date.getText().toString());
        params.setDoctorId(sp.getUser().getDoctorInfo().getDoctorId());
        params.setHours(choose_time.getText().toString());
        params.setLocal(sp_location.getSelectedItem().toString());
        Api.getInstance().orderVisit(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onDestroy can dispose it; after disposal no further callbacks
                        // run.
                        orderDisposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        customDialog.dismiss();
                        // "000000" marks success. The screen closes only when the user taps the
                        // success dialog's button; on failure the server message is shown and the
                        // form stays filled.
                        if (response.getCode().equals("000000")){
                            new AlertDialog.Builder(VideoOrderActivity.this).setTitle("预约成功").setMessage("预约成功，请等待工作人员与您联系。")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            VideoOrderActivity.this.finish();
                                        }
                                    }).show();
                        }else {
                            Toast.makeText(VideoOrderActivity.this,"预约提交失败，"+response.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        customDialog.dismiss();
                        Toast.makeText(VideoOrderActivity.this, "预约提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        customDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no order was ever submitted on this screen.
        if (orderDisposable != null) {
            orderDisposable.dispose();
        }
    }
}
