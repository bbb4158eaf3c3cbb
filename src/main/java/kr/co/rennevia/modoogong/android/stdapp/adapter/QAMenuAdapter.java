/*
 * Shows each QAMenuData as a row whose text is the value picked in that menu, and enables or
 * disables both the row and its text from the item's enable flag. setItems replaces the whole
 * list, and updateQAMenuIndexValue writes one pick into an item. Both then redraw every row. The
 * type list given to setQAType is only stored here.
 */
package kr.co.rennevia.modoogong.android.stdapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.rennevia.modoogong.android.stdapp.R;
import kr.co.rennevia.modoogong.android.stdapp.data.QAMenuData;
import kr.co.rennevia.modoogong.android.stdapp.data.QATypeData;

/**
 * The menus of an "ask a question" form; a row shows the value picked in its menu, greyed out
 * while the menu cannot be used.
 */
public class QAMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    protected List<QAMenuData> items = new ArrayList<>();
    protected List<QATypeData> mQAType;

    public void setItems(List<QAMenuData> menus) {
        // The caller's list object itself is kept, so later changes to it show on the next bind.
        // It must not be null, since getItemCount calls size on it.
        items = menus;
        notifyDataSetChanged();
    }

    public void setQAType(List<QATypeData> types) {
        mQAType = types;
    }

    /** A value was picked in the menu at this position. */
    public void updateQAMenuIndexValue(int position, int index, String value) {
        // position must lie inside items, or List.get throws IndexOutOfBoundsException before
        // anything is written.
        items.get(position).setIndex(index);
        items.get(position).setValue(value);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_qa_menu_item, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass is made. Because no view is
        // cached here, each bind looks its TextView up again.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView value = (TextView) holder.itemView.findViewById(R.id.txtMenuValue);
        value.setText(items.get(position).getValue());
        // Setting the flag on both the row and its text makes the row stop reacting and gives the
        // text its disabled look.
        holder.itemView.setEnabled(items.get(position).isEnable());
        value.setEnabled(items.get(position).isEnable());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
