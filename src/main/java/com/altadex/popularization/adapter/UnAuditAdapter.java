/*
 * Shows audit answer entries in a RecyclerView, inflating item_un_audit for each row and letting
 * ViewHolder.bindData fill in the answer title, add time and a type icon. Rows live in an
 * adapter-owned list that setData replaces and addData extends, each followed by a full redraw.
 * Row clicks reach the OnItemClickListener with position and entry, but only for rows bound after
 * the listener was set.
 */
package com.altadex.popularization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altadex.popularization.R;
import com.altadex.popularization.api.models.audit.AuditAnswerInfo;

import java.util.ArrayList;
import java.util.List;

public class UnAuditAdapter extends RecyclerView.Adapter<UnAuditAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Holds the rows shown; entries are added into this list, so changing the caller's list
     * afterwards has no effect until setData or addData runs again.
     */
    private List<AuditAnswerInfo> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private final Context context;

    public UnAuditAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_un_audit, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bindData(datas.get(position));
        // Without a listener no handler is attached, and a row reused from an earlier bind keeps
        // its old handler.
        if (onItemClickListener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the entry up by the position captured when the row was bound.
                    onItemClickListener.onItemClick(position, datas.get(position));
                }
            });
        }
    }


    public void setData(List<AuditAnswerInfo> data) {
        datas.clear();
        datas.addAll(data);
        // A full refresh is used both for replacing and for appending, so every visible row is
        // rebound.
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

    //define interface
    public interface OnItemClickListener {
        void onItemClick(int position, AuditAnswerInfo entity);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_answer_time;
        private final ImageView iv_icon_sm;


        public ViewHolder(final View itemView) {
            super(itemView);

            this.tv_title = itemView.findViewById(R.id.tv_question_title);
            this.iv_icon_sm = itemView.findViewById(R.id.iv_icon_sm);
            this.tv_answer_time = itemView.findViewById(R.id.tv_answer_time);
        }

        public void bindData(AuditAnswerInfo data) {
            this.tv_title.setText(data.getAnswerTitle());
            this.tv_answer_time.setText(data.getAddTime());


            // Type 2 selects the speech icon and type 1 the writing icon; other types set nothing,
            // leaving the icon from the layout or an earlier bind.
            if (data.getType() == 2) {
                this.iv_icon_sm.setImageResource(R.mipmap.speech_small);

            }

            if (data.getType() == 1) {
                this.iv_icon_sm.setImageResource(R.mipmap.write_small);
            }

        }
    }
}
