/*
 * Red oval count badge: the constructor fixes the white 11sp text and an 18dp square size, pinned
 * top-right by FrameLayout params. setBadgeCount changes the text and visibility, and
 * setTargetView adds the badge to the target's parent, where those params only take effect if the
 * parent is a FrameLayout.
 */
package com.welnera.bentonotice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnera.bentonotice.util.CommonUtil;

/** 未读数徽标，显示在目标view的右上角，数量为0时隐藏 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(Color.RED);
		setBackground(background);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				CommonUtil.dip2px(context, 18), CommonUtil.dip2px(context, 18));
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		setLayoutParams(params);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		// Zero and negative counts both hide the badge, and GONE also frees its layout space.
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** 放入目标所在的FrameLayout，显示在目标右上角 */
	public void setTargetView(View target) {
		((ViewGroup) target.getParent()).addView(this);
	}
}
