/*
 * List adapter that shows the name of each ChooseItem in the given list as one row, reusing
 * recycled rows.
 */
package com.welnera.bentonotice.extend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.ChooseItem;

import java.util.List;

/** 选择对话框的列表，每行显示一个ChooseItem的名称 */
public class ChooseAdapter extends BaseAdapter {

	private Context context;
	private List<ChooseItem> list;

	public ChooseAdapter(Context context, List<ChooseItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row's root view is cast to TextView below, so item_choose_list must have a
			// TextView as its root.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_list, parent, false);
		}
		((TextView) convertView).setText(list.get(position).name);
		return convertView;
	}
}
