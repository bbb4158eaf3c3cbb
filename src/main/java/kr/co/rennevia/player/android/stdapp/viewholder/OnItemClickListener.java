/*
 * Single-method callback receiving the clicked view and an item position.
 */
package kr.co.rennevia.player.android.stdapp.viewholder;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
