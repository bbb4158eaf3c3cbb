/*
 * Shows one StudyFileAddData as a row with its file name and reports clicks on the row to an
 * OnItemClickListener, with the row's position. The click handler is set once in the constructor.
 * It reads mListener only at click time, so the listener may be set or replaced at any point after
 * construction.
 */
package kr.co.rennevia.modoogong.android.stdapp.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.rennevia.modoogong.android.stdapp.R;
import kr.co.rennevia.modoogong.android.stdapp.data.StudyFileAddData;

/**
 * A row of the attached files: the file's name; a click is reported with the row's position.
 */
public class StudyFileDetailItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView txtFileName;
    private OnItemClickListener mListener;

    public StudyFileDetailItemViewHolder(View itemView) {
        super(itemView);
        txtFileName = (TextView) itemView.findViewById(R.id.txtFileName);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setOnItemClickListener is called is ignored.
                if (mListener != null) {
                    // getLayoutPosition gives the row's place as currently laid out, read at the
                    // moment of the click.
                    mListener.onItemClick(v, getLayoutPosition());
                }
            }
        });
    }

    public void setStudyFileAddItem(StudyFileAddData data) {
        txtFileName.setText(data.getFileName());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
