/*
 * Row holder that keeps the row's title TextView so that an adapter can set each row's text
 * through setTitle.
 */
package com.telleria.circlehome.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

public class StringViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public StringViewHolder(View v) {
        super(v);
        titleView = v.findViewById(R.id.txtItemString);
        v.findViewById(R.id.itemdivider);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
