/*
 * Row holder for an option list: it looks up the name and icon views and takes the row's click
 * listener from the subclass.
 */
package com.telleria.circlehome.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

public abstract class OptionViewHolder extends RecyclerView.ViewHolder {

    private TextView optionName;
    private ImageView optionIcon;

    public OptionViewHolder(final View v) {
        super(v);
        optionName = (TextView) v.findViewById(R.id.txtOptionName);
        optionIcon = (ImageView) v.findViewById(R.id.imgOptionIcon);
        // createClickListener runs inside this constructor, before any subclass constructor body,
        // so subclass fields the listener reads at creation time are still at their default
        // values.
        v.setOnClickListener(createClickListener());
    }

    public ImageView getOptionIcon() {
        return optionIcon;
    }

    public TextView getOptionName() {
        return optionName;
    }

    public abstract View.OnClickListener createClickListener();
}
