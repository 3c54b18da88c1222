/*
 * Shows a paged, pull-to-refresh list of a doctor's answers, optionally narrowed by a problem type
 * passed in the launching Intent, and opens AnswerDetailActivity for a tapped answer. onCreate
 * reads the type and sets the title. initView wires the refresh layout and the adapter, then
 * triggers the first refresh, and every refresh or load-more calls fetchData. The page field is
 * shared state: the refresh listener sets or advances it before fetchData runs, and fetchData's
 * callbacks roll it back when a load-more fails. Requests run on the IO scheduler and results
 * arrive on the main thread, where the adapter and views are updated.
 */
package com.altadex.popularization.activity.answer_count;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altadex.popularization.R;
import com.altadex.popularization.activity.audit.AnswerDetailActivity;
import com.altadex.popularization.adapter.AnswerCountAdapter;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.audit.AuditAnswerInfo;
import com.altadex.popularization.api.models.response.BaseResponse;
import com.altadex.popularization.api.models.response.ListInfos;
import com.altadex.popularization.base.BaseActivity;
import com.altadex.popularization.custom.CCNavBar;
import com.altadex.popularization.untils.Constants;
import com.altadex.popularization.view.CustomDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AnswerCountActivity extends BaseActivity {
    private CCNavBar navbar;
    private TwinklingRefreshLayout refreshLayout;
    private AnswerCountAdapter answerCountAdapter;
    /**
     * Boxed so it can hold null, and that null is what getAnswerCountList receives when no type
     * was given.
     */
    private Integer problemType;
    /**
     * Next page to request: it starts at 1, pull-to-refresh resets it to 1, and each load-more
     * raises it by one.
     */
    private int page = 1; //当前页码数
    private final int size = 10; //页面展示的数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_count);
        navbar = findViewById(R.id.ccnavbar);
        // getIntExtra falls back to 0 when the extra is missing, and the next lines turn that 0
        // into null.
        problemType = getIntent().getIntExtra("PROBLEM_TYPE",0);
        if (problemType == 0){
            problemType = null;
        }
        // The generic title stays unless the type equals one of the three constants checked next.
        navbar.setTitle("列表详情");
        if (problemType == Constants.PROBLEM_TYPE_ALL){
            navbar.setTitle("答题总数");
        }
        if (problemType == Constants.PROBLEM_TYPE_TEXT){
            navbar.setTitle("文字答题");
        }
        if (problemType == Constants.PROBLEM_TYPE_VOICE){
            navbar.setTitle("语音答题");
        }
        navbar.setOnTitleClickListener(new CCNavBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh always goes back to page 1 and, because isLoadMore is false, replaces
                // the adapter's whole list.
                page = 1;
                fetchData(page, false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The counter advances before the request, for example from 1 to 2, so a failure
                // inside fetchData has to step it back.
                page++;
                fetchData(page, true);
            }
        });
        RecyclerView rvList = findViewById(R.id.rv_count_list);
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        answerCountAdapter = new AnswerCountAdapter(this);
        answerCountAdapter.setOnItemClickListener(new AnswerCountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AuditAnswerInfo answerInfo) {
                Intent intent = new Intent(AnswerCountActivity.this, AnswerDetailActivity.class);
                intent.putExtra("ANSWER_DATA",answerInfo);
                startActivity(intent);
            }
        });
        rvList.setAdapter(answerCountAdapter);
        // Fires onRefresh from code, which is how the first page is loaded when the screen opens.
        refreshLayout.startRefresh();
    }



    /**
     * 答题列表数据请求
     */
    private void fetchData(int pageNumber, final boolean isLoadMore) {

        // Each request gets its own progress dialog, which is dismissed in onNext or onError.
        final CustomDialog dialog = new CustomDialog(this,"加载中...");
        dialog.show();
        // The doctor id comes from the logged-in user held in sp, which is inherited from
        // BaseActivity; page and size are passed as they stand.
        Api.getInstance().getAnswerCountList(sp.getUser().getDoctorInfo().getDoctorId(), problemType, pageNumber, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListInfos<AuditAnswerInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ListInfos<AuditAnswerInfo>> infos) {
                        dialog.dismiss();
                        // Only "000000" is treated as success; any other code shows the server
                        // message next to the retry text.
                        if (infos.getCode().equals("000000")) {
                            ListInfos<AuditAnswerInfo> listInfos = infos.getInfos();
                            List<AuditAnswerInfo> datas = listInfos.getList();
                            //判断是否为加载更多
                            if (isLoadMore) {
                                // Load-more appends to the current list; an empty page leaves the
                                // list unchanged and only tells the user there is no more data.
                                answerCountAdapter.addData(datas);
                                if (datas.size() == 0) {
                                    Toast.makeText(AnswerCountActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                answerCountAdapter.setData(datas);
                            }
                        } else {
                            Toast.makeText(AnswerCountActivity.this, "请稍后再试" + infos.getMessage(), Toast.LENGTH_SHORT).show();
                            // A failed load-more gives its page back, so the next one asks for it again.
                            if (isLoadMore) {
                                page--;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Toast.makeText(AnswerCountActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                        if (isLoadMore) {
                            page--;
                        }
                        // RxJava does not call onComplete after onError, so both indicators must
                        // also be stopped here or the header or footer would keep spinning.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        // Stops whichever indicator started this request; calling both covers
                        // refresh and load-more without checking isLoadMore.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
    }
}
