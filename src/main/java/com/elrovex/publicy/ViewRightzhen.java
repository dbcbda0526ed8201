/*
 * A RelativeLayout that inflates a single list of feature labels and reports the chosen one. The
 * label list and the id list run in parallel and start with "全部特色" paired with id "-1". setList
 * appends more entries from BiaoqianInfo.Tese items. A click passes the id and label at that
 * position to the registered listener.
 */
package com.elrovex.publicy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrovex.clinic.R;
import com.elrovex.info.BiaoqianInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewRightzhen extends RelativeLayout implements ViewBaseAction {

	/**
	 * Stays "item1" until an item is clicked while a listener is set.
	 */
	private String showText="item1";
	private OnSelectListener mOnSelectListener;
	private String mSelectedText;
	private Context mContext;
	private ListView mListView;
	private TextAdapter adapter;
	/**
	 * list and listid always grow together, so one position picks the matching label and id.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> listid = new ArrayList<String>();
	private final String[] items = new String[] {  "全部特色", "微信支付", "有无线",
			"停车场", "上门服务", "免费煎药"};
	private final String[] itemsVaule = new String[] {  "0"
		   ,"5", "10", "15", "20", "30"};
	public interface OnSelectListener {
		public void getValue(String id,String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public void show() {
		
	}


	public void hide() {
		
	}
	public ViewRightzhen(Context context) {
		super(context);
		init(context);
	}

	public ViewRightzhen(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewRightzhen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public String getShowText() {
		return showText;
	}
	/**
	 * Appends without clearing, so a second call repeats the entries. With tese ids 3 and 7,
	 * listid becomes "-1", "3", "7", and the first entry stays in front.
	 */
	public void setList(List<BiaoqianInfo.Tese> listtese){
		for (int i = 0; i < listtese.size(); i++) {
			list.add(listtese.get(i).getSignName());
			listid.add(String.valueOf(listtese.get(i).getId()));
		}
		// adapter is never null here, because every constructor runs init before this can be
		// called.
		adapter.notifyDataSetChanged();
	}

	private void init(Context context) {
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		mInflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		mListView = (ListView) findViewById(R.id.listView);
		list.add("全部特色");
		listid.add("-1");
		
		adapter = new TextAdapter(context,
				list, R.drawable.choose_item_right,
				R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		if (mSelectedText != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(mSelectedText)) {
					adapter.setSelectedPositionNoNotify(i);
					showText = list.get(i);
					break;
				}
			}
		}
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// With no listener set, a click changes nothing, not even showText.
				if (mOnSelectListener != null) {
					showText=list.get(position);
					mOnSelectListener.getValue(listid.get(position),list.get(position));
				}
			}
		});
	}

}
