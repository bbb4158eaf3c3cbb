package kr.co.rennevia.modoogong.android.stdapp.viewholder;

import android.view.View;

/**
 * A row of a list was clicked at a position.
 */
public interface OnItemClickListener {
    /**
     * position is the row's layout position at the moment of the click.
     */
    void onItemClick(View v, int position);
}
