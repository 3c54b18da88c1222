/*
 * Lists a doctor's answers for one audit state chosen by the launching Intent, with
 * pull-to-refresh and paged load-more, and opens AnswerDetailActivity for tapped items. onCreate
 * maps the state to a title. initView builds two adapters but attaches only the one matching the
 * state, then starts a refresh that calls fetchData. fetchData routes each page of results to that
 * same adapter by switching on audit_state again, so the switches in initView and fetchData must
 * stay in step. The page field is shared between the refresh listener and the request callbacks,
 * which step it back after a failed load-more.
 */
package com.altadex.popularization.activity.audit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altadex.popularization.R;
import com.altadex.popularization.adapter.AuditErrorAdapter;
import com.altadex.popularization.adapter.UnAuditAdapter;
import com.altadex.popularization.api.Api;
import com.altadex.popularization.api.models.audit.AuditAnswerInfo;
import com.altadex.popularization.api.models.questions.Question;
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

public class AuditActivity extends BaseActivity {
    private CCNavBar navbar;
    /**
     * Comes from the AUDITSTATE extra and is passed unchanged to getAuditPage. The values 1, 2 and
     * 3 select the titles and adapters below; for any other value, including the default 0, no
     * title is set, no adapter is attached and the result switches fill nothing.
     */
    private int audit_state;
    /**
     * Works the same way as in the answer-count list: for example, two load-mores after a refresh
     * request pages 2 and 3, each with size 10.
     */
    private int page = 1; //当前页码数
    private final int size = 10; //页面展示的数量
    private TwinklingRefreshLayout refreshLayout;
    private UnAuditAdapter unAuditAdapter;
    private AuditErrorAdapter auditErrorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);

        audit_state = getIntent().getIntExtra("AUDITSTATE", 0);
        navbar = findViewById(R.id.ccnavbar);
        switch (audit_state) {
            case 1:
                navbar.setTitle("未审核");
                break;
            case 2:
                navbar.setTitle("已过审");
                break;
            case 3:
                navbar.setTitle("未过审");
                break;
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
                page = 1;
                fetchData(page, false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Advanced before the request so that fetchData gets the new number; fetchData's
                // callbacks undo this if that page fails.
                page++;
                fetchData(page, true);
            }
        });
        RecyclerView rvList = findViewById(R.id.rv_un_audit);
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Serves states 1 and 2. Its taps pass only ANSWER_DATA, so IS_UNAUDIT defaults to false
        // in the detail screen and the right-hand action stays hidden.
        unAuditAdapter = new UnAuditAdapter(this);
        unAuditAdapter.setOnItemClickListener(new UnAuditAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AuditAnswerInfo answerInfo) {
                Intent intent = new Intent(AuditActivity.this, AnswerDetailActivity.class);
                intent.putExtra("ANSWER_DATA",answerInfo);
                startActivity(intent);
            }
        });

        // Serves state 3. Its listener reports which child view was tapped, so the reason button
        // and the rest of the row can act differently.
        auditErrorAdapter = new AuditErrorAdapter(this);
        auditErrorAdapter.setOnItemClickListener(new AuditErrorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View viewItem, AuditErrorAdapter.ViewName viewName, int position, AuditAnswerInfo answerInfo) {
                switch (viewItem.getId()){
                    case R.id.btn_show_reason:
                        // Shows the remark carried on the answer as the detailed reason; the OK
                        // button only closes the dialog.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(AuditActivity.this).setTitle("详细原因").setMessage(answerInfo.getRemark())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        dialog.show();
                        break;
                        default:
                            // Any tap other than the reason button opens the detail screen with
                            // IS_UNAUDIT true, which shows its right-hand answer action. The
                            // question is passed along because that action needs it.
                            Question question = answerInfo.getProblemInfo();
                            //文字回答
                            if (question.getProblemType() == Constants.PROBLEM_TYPE_TEXT){
                                Intent intent = new Intent(AuditActivity.this, AnswerDetailActivity.class);
                                intent.putExtra("IS_UNAUDIT", true);
                                intent.putExtra("QUESTION_DATA", question);
                                intent.putExtra("ANSWER_DATA", answerInfo);
                                startActivity(intent);
                            }
                            //语音回答
                            if (question.getProblemType() == Constants.PROBLEM_TYPE_VOICE){
                                Intent intent = new Intent(AuditActivity.this, AnswerDetailActivity.class);
                                intent.putExtra("IS_UNAUDIT", true);
                                intent.putExtra("QUESTION_DATA", question);
                                intent.putExtra("ANSWER_DATA", answerInfo);
                                startActivity(intent);
                            }
                            break;
                }
            }
        });

        //根据审核状态设置列表适配器
        switch (audit_state) {
            case 1:
            case 2:
                rvList.setAdapter(unAuditAdapter);
                break;
            case 3:
                rvList.setAdapter(auditErrorAdapter);
                break;
        }
        // Triggers onRefresh, so the first page loads as soon as the screen opens.
        refreshLayout.startRefresh();
    }

    private void fetchData(int pageNumber, final boolean isLoadMore) {

        // Each request gets its own progress dialog, which is closed in onNext or onError.
        final CustomDialog dialog = new CustomDialog(this,"加载中...");
        dialog.show();
        Api.getInstance().getAuditPage(sp.getUser().getDoctorInfo().getDoctorId(), audit_state, pageNumber, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListInfos<AuditAnswerInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ListInfos<AuditAnswerInfo>> infos) {
                        dialog.dismiss();
                        // Only "000000" counts as success; other codes show the server message and
                        // leave the list as it is.
                        if (infos.getCode().equals("000000")) {
                            ListInfos<AuditAnswerInfo> listInfos = infos.getInfos();
                            List<AuditAnswerInfo> datas = listInfos.getList();
                            //判断是否为加载更多
                            if (isLoadMore) {
                                // Mirrors the adapter choice in initView, because filling the
                                // other adapter would update a list that is not on screen.
                                switch (audit_state) {
                                    case 1:
                                    case 2:
                                        unAuditAdapter.addData(datas);
                                        break;
                                    case 3:
                                        auditErrorAdapter.addData(datas);
                                        break;
                                }
                                // An empty page on load-more keeps the list and only tells the
                                // user there is no more data.
                                if (datas.size() == 0) {
                                    Toast.makeText(AuditActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A refresh replaces the list rather than appending to it, which
                                // matches page being reset to 1.
                                switch (audit_state) {
                                    case 1:
                                    case 2:
                                        unAuditAdapter.setData(datas);
                                        break;
                                    case 3:
                                        auditErrorAdapter.setData(datas);
                                        break;
                                }

                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(AuditActivity.this, "请稍后再试" + infos.getMessage(), Toast.LENGTH_SHORT).show();
                            // A failed load-more gives its page back, so the next one asks for it again.
                            if (isLoadMore) {
                                page--;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Toast.makeText(AuditActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                        if (isLoadMore) {
                            page--;
                        }
                        // onComplete is not called after onError, so both indicators are stopped
                        // here as well.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        // Stops whichever indicator started the request; calling both avoids
                        // checking isLoadMore.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });

    }
}
