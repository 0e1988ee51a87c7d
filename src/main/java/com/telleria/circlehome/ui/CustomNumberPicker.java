/*
 * NumberPicker subclass that calls UiHelper.styleNumberPicker on itself after every addView
 * overload. Children added during inflation or later therefore all pass through the same styling
 * step.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/**
 * NumberPicker that re-applies its styling whenever a child view is added.
 */
public class CustomNumberPicker extends NumberPicker {

	/**
	 * Only the layout-inflation constructor is defined, so this view can be built from XML but has
	 * no single-argument constructor.
	 */
	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void addView(View child) {
		// Styling runs after super.addView, so the new child is already part of the picker when
		// styleNumberPicker is called.
		super.addView(child);
		UiHelper.styleNumberPicker(this);
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		UiHelper.styleNumberPicker(this);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		UiHelper.styleNumberPicker(this);
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		UiHelper.styleNumberPicker(this);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		UiHelper.styleNumberPicker(this);
	}
}
