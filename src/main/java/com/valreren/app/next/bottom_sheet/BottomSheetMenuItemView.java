/*
 * Builds a single bottom-sheet menu row: it inflates its layout into itself, gives itself a ripple
 * background over white, and shows a title set through setTitle.
 */
package com.valreren.app.next.bottom_sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppUtils;

import com.valreren.app.R;

public class BottomSheetMenuItemView extends LinearLayout
{
	private TextView title;

	public BottomSheetMenuItemView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		View view = LayoutInflater.from(getContext()).inflate(R.layout.next_bottom_sheet_bottom_sheet_menu_item_view, this, true);
		title = view.findViewById(R.id.title);
		// The ripple uses the "#cdcdcd" color over a plain white drawable as its content.
		view.setBackground(AppUtils.createRippleDrawable(Color.parseColor("#cdcdcd"), new ColorDrawable(Color.WHITE), null));
	}

	public void setTitle(String title)
	{
		// Works once the constructor has run init, which looks up the title view.
		this.title.setText(title);
	}
}
