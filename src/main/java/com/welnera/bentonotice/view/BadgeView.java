package com.welnera.bentonotice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip(18), dip(18));
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		setLayoutParams(params);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** 放入目标所在的FrameLayout；目标不在FrameLayout中时，用一个FrameLayout包住目标 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof FrameLayout) {
			// 同一目标上的旧徽标先移除
			for (int i = parent.getChildCount() - 1; i >= 0; i--) {
				if (parent.getChildAt(i) instanceof BadgeView) {
					parent.removeViewAt(i);
				}
			}
			parent.addView(this);
		} else if (parent != null) {
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			frame.setLayoutParams(target.getLayoutParams());
			target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(target);
			frame.addView(this);
			parent.addView(frame, index);
		}
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
