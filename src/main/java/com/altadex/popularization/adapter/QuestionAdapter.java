/*
 * Lists Question entries in a RecyclerView with the question_item layout, showing each title, a
 * type icon and an answered marker. The question type given to the constructor fixes the small
 * icon for every row, so each ViewHolder sets it once at creation rather than on each bind. When a
 * listener is registered before binding, each row gets two handlers: a row click goes to
 * onItemClick and the skip button to onSkipItem, both with the position and entry. setData
 * replaces the list and redraws it all.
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
import com.altadex.popularization.api.models.questions.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {
    private final LayoutInflater inflater;

    /**
     * Compared with "QUESTION_TYPE_SPEECH" in each ViewHolder constructor; it must be non-null,
     * since calling equals on null throws.
     */
    private final String question_type;
    private List<Question> datas = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    private final Context context;


    public QuestionAdapter(Context context, String question_type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.question_type = question_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.question_item, parent, false));
    }

    public void setData(List<Question> data) {
        datas.clear();
        // Replacing the whole list is the only way rows change here; a null list throws from
        // addAll.
        datas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.bindData(datas.get(position));
        // Both handlers are attached only when a listener exists at bind time; rows bound before
        // setOnItemClickListener stay without them until they are bound again.
        if (onItemClickListener != null) {


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position, datas.get(position));
                }
            });


            holder.img_skip_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The skip button reports the same captured position and entry as a row click,
                    // but through onSkipItem.
                    onItemClickListener.onSkipItem(position, datas.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    //define interface
    public interface OnItemClickListener {
        void onItemClick(int position, Question entity);
        void onSkipItem(int position, Question entity);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;

        private final ImageView iv_icon_answer;
        private final Button img_skip_question;


        public ViewHolder(final View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_question_title);
            img_skip_question = itemView.findViewById(R.id.skip_this_question);
            ImageView iv_icon_sm = itemView.findViewById(R.id.iv_icon_sm);

            // Any value other than exactly "QUESTION_TYPE_SPEECH", including a different letter
            // case, gets the writing icon.
            if (question_type.equals("QUESTION_TYPE_SPEECH")) {
                iv_icon_sm.setImageResource(R.mipmap.speech_small);
            } else {
                iv_icon_sm.setImageResource(R.mipmap.write_small);
            }
            iv_icon_answer = itemView.findViewById(R.id.iv_icon_answer);
        }

        public void bindData(Question data) {
            this.tv_title.setText(data.getTitle());

            // State 10 shows the answered icon and every other state hides it with GONE, which
            // also frees its space; both branches are needed because holders are reused across
            // rows.
            if (data.getState() == 10) {
                this.iv_icon_answer.setVisibility(View.VISIBLE);
            } else {
                this.iv_icon_answer.setVisibility(View.GONE);
            }
        }
    }
}
