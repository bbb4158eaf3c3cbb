/*
 * Backs a RecyclerView list of bookmarks: items holds BookmarkData in display order, and each row
 * is inflated from view_bookmark_item and bound to a BookmarkItemViewHolder with the current
 * delete-mode flag and both click listeners. Every mutator calls notifyDataSetChanged, so the
 * whole list rebinds after any change. Time lookups work at whole-second granularity, and level 0
 * marks the bookmarks that getItemWithTime and getUserLevelCount consider.
 */
package kr.co.rennevia.player.android.stdapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratetix.sdk.media.content.BratetixBookmark;

import java.util.ArrayList;
import java.util.List;

import kr.co.rennevia.player.android.stdapp.R;
import kr.co.rennevia.player.android.stdapp.data.BookmarkData;
import kr.co.rennevia.player.android.stdapp.viewholder.BookmarkItemViewHolder;
import kr.co.rennevia.player.android.stdapp.viewholder.OnItemClickListener;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BookmarkData> items = new ArrayList<BookmarkData>();
    /**
     * Read on every bind; assigning it directly does not refresh the rows, while updateDeleteMode
     * does.
     */
    public boolean isDeleteMode = false;
    private OnItemClickListener mListener;
    private OnItemClickListener mDeleteListener;

    public BookmarkData getItem(int index) {
        return items.get(index);
    }

    public int getItemWithTime(int timeMS) {
        for(int i=0; i < items.size(); i++) {
            BratetixBookmark bookmark = items.get(i).getBookmark();
            // Both times are truncated to seconds, so 5000 ms and 5999 ms match; only level 0
            // bookmarks count, and the first match wins.
            if (bookmark.getTime()/1000 == timeMS/1000 && bookmark.getLevel()==0)
                return i;
        }
        return -1;
    }

    /**
     * Returns how many leading items fall at or before timeMS's second, stopping at the first
     * later one; with items at 1000, 3000 and 7000 ms and timeMS 3500 it returns 2, so a bookmark
     * in the same second goes after the existing one.
     */
    public int getAddIndex(int timeMS) {
        int i =0;
        for(BookmarkData data : items) {
            if(data.getBookmark().getTime()/1000 <= timeMS/1000)
                i++;
            else
                return i;
        }

        return i;
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(int index){
        items.remove(index);
        notifyDataSetChanged();
    }

    public void add(BookmarkData bookmarkData){
        items.add(bookmarkData);
        notifyDataSetChanged();
    }

    public void add(int index, BookmarkData bookmarkData){
        // An index of -1, the not-found value of getItemWithTime, leaves the list unchanged
        // instead of throwing.
        if (index == -1)
            return;
        items.add(index, bookmarkData);
        notifyDataSetChanged();
    }

    public void addAll(List<BookmarkData> list){
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnBookmarkItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnDeleteClickListener(OnItemClickListener listener) {
        this.mDeleteListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bookmark_item, parent, false);
        return new BookmarkItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookmarkItemViewHolder vh = (BookmarkItemViewHolder)holder;
        vh.updateDeleteMode(isDeleteMode);
        vh.setBookmarkItem(items.get(position));
        vh.setOnItemClickListener(mListener);
        vh.setOnDeleteClickListener(mDeleteListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getUserLevelCount() {
        int cnt = 0;
        for(BookmarkData data : items) {
            if (data.getBookmark().getLevel()==0)
                cnt++;
        }

        return cnt;
    }

    public void updateDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
        notifyDataSetChanged();
    }
}
