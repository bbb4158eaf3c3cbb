/*
 * Binds one bookmark to a list row: a thumbnail sized from dimension resources, a formatted time
 * and a delete button. Row clicks and delete clicks go to two separate OnItemClickListener
 * callbacks with the row's layout position. A delete-mode flag blocks row clicks, and on the next
 * bind it shows or hides the delete button.
 */
package kr.co.rennevia.player.android.stdapp.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratetix.sdk.media.content.BratetixBookmark;

import kr.co.rennevia.player.android.stdapp.R;
import kr.co.rennevia.player.android.stdapp.data.BookmarkData;
import kr.co.rennevia.player.android.stdapp.utils.BraveUtils;

public class BookmarkItemViewHolder extends RecyclerView.ViewHolder{

    /**
     * Row clicks check this at click time, but button visibility only follows it when
     * setBookmarkItem runs again.
     */
    private boolean isDeleteMode = false;

    private Context mContext;
    private ImageView bookThumbnail;
    private TextView txtTime;
    private ImageView btnDelete;

    private BookmarkData mBookmarkData;

    private OnItemClickListener mListener;
    private OnItemClickListener mDeleteListener;

    public BookmarkItemViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        bookThumbnail = (ImageView)itemView.findViewById(R.id.bookThumbnail);
        bookThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        txtTime = (TextView)itemView.findViewById(R.id.txtTime);
        btnDelete = (ImageView)itemView.findViewById(R.id.btnDelete);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !isDeleteMode)
                {
                    // getLayoutPosition reports the row's position in the current layout.
                    mListener.onItemClick(v, getLayoutPosition());
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null)
                {
                    // This is not gated by delete mode; outside it the button is simply hidden.
                    mDeleteListener.onItemClick(v, getLayoutPosition());
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mListener = l;
    }

    public void setOnDeleteClickListener(OnItemClickListener l) {
        this.mDeleteListener = l;
    }

    // Binding
    public void setBookmarkItem(BookmarkData bookmarkData) {
        // A null argument leaves the row showing its previous bookmark.
        if (bookmarkData != null)
        {
            mBookmarkData = bookmarkData;
            BratetixBookmark bookmark = mBookmarkData.getBookmark();

            BraveUtils.setImage(bookThumbnail, bookmark.getThumbnail(), mContext.getResources().getDimensionPixelSize(R.dimen.play_bookmark_thumbnail_width), mContext.getResources().getDimensionPixelOffset(R.dimen.play_bookmark_thumbnail_height));
            // The time is divided by 1000 before formatting, so 65000 is passed as 65.
            txtTime.setText(BraveUtils.formattingTime(bookmark.getTime()/1000));
            if (isDeleteMode)
            {
                btnDelete.setVisibility(View.VISIBLE);
            } else
            {
                btnDelete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the flag changes here; the adapter must rebind the row for the delete button to appear
     * or hide.
     */
    public void updateDeleteMode(boolean delete) {
        isDeleteMode = delete;
    }
}
