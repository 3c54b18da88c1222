/*
 * Shows audit answer entries in a RecyclerView using the item_audit_error layout, each row showing
 * title, add time, the audit remark and a type icon. Here the adapter itself is the click handler:
 * each ViewHolder registers it once on the row and on its show-reason button, and onBindViewHolder
 * stores the current position as a tag on both views. onClick reads that tag back, picks a
 * ViewName from the clicked view's id, and passes view, name, position and entry to the registered
 * OnItemClickListener. setData replaces and addData appends to the internal list, and both redraw
 * everything.
 */
package com.altadex.popularization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altadex.popularization.R;
import com.altadex.popularization.api.models.audit.AuditAnswerInfo;

import java.util.ArrayList;
import java.util.List;

public class AuditErrorAdapter extends RecyclerView.Adapter<AuditErrorAdapter.ViewHolder> implements View.OnClickListener {
    private final LayoutInflater inflater;
    private List<AuditAnswerInfo> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private final Context context;

    public AuditErrorAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_audit_error, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bindData(datas.get(position));
        // Handlers are attached only once per holder, so the tags must be refreshed on every bind;
        // onClick relies on them holding the row's current Integer position.
        holder.itemView.setTag(position);
        holder.btn_show_reason.setTag(position);
    }


    public void setData(List<AuditAnswerInfo> data) {
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<AuditAnswerInfo> data) {
        datas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the view has been bound at least once; an untagged view gives null,
        // which fails when unboxed.
        int position = (Integer) v.getTag();
        // Clicks do nothing while no listener is set; because the listener is read at click time,
        // one set later also works for rows already bound.
        if (onItemClickListener != null) {
            // Any clicked view whose id is not rv_un_audit, the row or the button alike, reports
            // ITEM; only a view carrying that id reports PRACTISE.
            if (v.getId() != R.id.rv_un_audit) {
                onItemClickListener.onItemClick(v, ViewName.ITEM, position, datas.get(position));
            } else {
                onItemClickListener.onItemClick(v, ViewName.PRACTISE, position, datas.get(position));
            }
        }
    }


    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view, ViewName viewName, int position, AuditAnswerInfo entity);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Passed to the listener to tell it which kind of click occurred.
     */
    public enum ViewName {
        ITEM,
        PRACTISE
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_answer_time;
        private final ImageView iv_icon_sm;
        private final Button btn_show_reason;
        private final TextView tv_audit_reason;


        public ViewHolder(final View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_question_title);
            iv_icon_sm = itemView.findViewById(R.id.iv_icon_sm);
            tv_answer_time = itemView.findViewById(R.id.tv_answer_time);
            btn_show_reason = itemView.findViewById(R.id.btn_show_reason);
            tv_audit_reason = itemView.findViewById(R.id.tv_audit_reason);
            // Registering the adapter here, not in onBindViewHolder, means one shared handler
            // instead of a new one per bind.
            itemView.setOnClickListener(AuditErrorAdapter.this);
            btn_show_reason.setOnClickListener(AuditErrorAdapter.this);
        }

        public void bindData(AuditAnswerInfo data) {
            this.tv_title.setText(data.getAnswerTitle());
            this.tv_answer_time.setText(data.getAddTime());
            this.tv_audit_reason.setText(data.getRemark());
            // Type 2 selects the speech icon and type 1 the writing icon; other types set nothing.
            if (data.getType() == 2) {
                this.iv_icon_sm.setImageResource(R.mipmap.speech_small);
            }

            if (data.getType() == 1) {
                this.iv_icon_sm.setImageResource(R.mipmap.write_small);
            }

        }
    }
}
