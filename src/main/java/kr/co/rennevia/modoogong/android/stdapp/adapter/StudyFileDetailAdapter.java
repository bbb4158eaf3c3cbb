/*
 * A RecyclerView adapter that keeps an in-memory list of StudyFileAddData rows and shows each one
 * through a StudyFileDetailItemViewHolder inflated from the study file detail item layout. Callers
 * change the list with add, addAll or clear, and each of these redraws every row. The listener
 * given to setOnItemClickListener reaches a holder only when that holder is bound, so rows bound
 * before it is set keep the old listener until they are rebound.
 */
package kr.co.rennevia.modoogong.android.stdapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.rennevia.modoogong.android.stdapp.R;
import kr.co.rennevia.modoogong.android.stdapp.data.StudyFileAddData;
import kr.co.rennevia.modoogong.android.stdapp.viewholder.OnItemClickListener;
import kr.co.rennevia.modoogong.android.stdapp.viewholder.StudyFileDetailItemViewHolder;

public class StudyFileDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StudyFileAddData> items = new ArrayList<>();

    private OnItemClickListener mListener;

    public StudyFileDetailAdapter() {

    }

    /**
     * Positions outside 0 to getItemCount()-1 throw IndexOutOfBoundsException, as List.get does.
     */
    public StudyFileAddData getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
        // notifyDataSetChanged redraws every row instead of reporting which range changed.
        notifyDataSetChanged();
    }

    public void add(StudyFileAddData addData) {
        items.add(addData);
        notifyDataSetChanged();
    }

    public void addAll(List<StudyFileAddData> addDatas) {
        items.addAll(addDatas);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_study_file_detail_item, parent, false);
        return new StudyFileDetailItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder ignores viewType and only creates this holder
        // type.
        StudyFileDetailItemViewHolder holder = (StudyFileDetailItemViewHolder) viewHolder;
        StudyFileAddData data = items.get(position);
        holder.setStudyFileAddItem(data);
        // The listener is reassigned on every bind, so a recycled holder takes the current
        // listener, which is null if none was set.
        holder.setOnItemClickListener(this.mListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
