/*
 * Shows a list of options with a check mark beside the selected one. Each option is a list of
 * strings whose second element is the label, so every inner list needs at least two elements. The
 * selection lives in the static selectIndex, shared by all instances, where -1 means nothing is
 * checked.
 */
package com.jalridor.hmsh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.hmsh.R;

import java.util.List;

public class SingleSelectAdapter extends BaseAdapter{

	private Context mycontext;
	List<List<String>> al_combobox;
	/**
	 * Static, so setting it through one adapter changes what every instance checks; setSelectIndex
	 * only stores the value, and rows reflect it when next drawn.
	 */
	public static int selectIndex = -1;
	public SingleSelectAdapter(Context applicationContext,
			List<List<String>> al_combobox) {
		mycontext = applicationContext;
		this.al_combobox = al_combobox;
	}
	@Override
	public int getCount() {
		return al_combobox.size();
	}

	@Override
	public Object getItem(int position) {
		return al_combobox.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = null;
		if (convertView==null) {
			view=View.inflate(mycontext, R.layout.item_single_select, null);
			viewHolder=new ViewHolder(view);
			view.setTag(viewHolder);
		}
		else{
			view=convertView;
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_item.setText(al_combobox.get(position).get(1));
		viewHolder.iv_gou.setImageResource(R.drawable.gou1);
		
		if (selectIndex == position) {
			viewHolder.iv_gou.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_gou.setVisibility(View.INVISIBLE);
		}
		
		notifyDataSetChanged();
		return view;
	}
	class ViewHolder{
		TextView tv_item;
		ImageView iv_gou;
		
		public ViewHolder(View view) {
			tv_item=(TextView)view.findViewById(R.id.tv_item);
			iv_gou=(ImageView) view.findViewById(R.id.iv_gou);
		}
	}
	
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	public int getSelectIndex() {
		return selectIndex;
	}
}
