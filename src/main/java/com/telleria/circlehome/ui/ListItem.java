package com.telleria.circlehome.ui;

import android.view.View;

import com.tornevan.circle.R;

/**
 * Holds either a label resource or a plain label string, a view type, and an optional click
 * listener. The string constructor sets labelResId to R.string.empty, and the resource constructor
 * leaves label null.
 */
public class ListItem {

  private int labelResId;
  private int iconResId;
  private String label;
  private View.OnClickListener clickListener;

  public ListItem(int labelResId, int iconResId) {
    this.labelResId = labelResId;
    this.iconResId = iconResId;
    label  = null;
    clickListener = null;
  }

  public ListItem(String label, int iconResId) {
    this.labelResId = R.string.empty;
    this.label = label;
    this.iconResId = iconResId;
    clickListener = null;
  }

  public void setClickListener(View.OnClickListener listener) {
    clickListener = listener;
  }

  public View.OnClickListener getClickListener() {
    return clickListener;
  }

  public String getLabel() {
    return label;
  }

  public int getLabelResId() {
    return labelResId;
  }

  public int getViewType() {
    return iconResId;
  }

}
