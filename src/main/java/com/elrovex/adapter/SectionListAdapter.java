package com.elrovex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovex.clinic.R;
import com.elrovex.view.PinnedHeaderListView;
import com.elrovex.view.SectionListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的列表: the items of the linked adapter, in its order, with a section row (the
 * letter) before each item whose section differs from the one above. Section rows are not
 * enabled. As the list scrolls, the pinned header of a PinnedHeaderListView shows the section of
 * the first visible row and is pushed up by the next section row. Taps are handled by the host.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	LayoutInflater inflater;
	ArrayAdapter<SectionListItem> linkedAdapter;
	/** Each row: a SectionListItem, or the section String of a section row. */
	List<Object> rows = new ArrayList<Object>();
	/** The section of each row. */
	List<String> rowSections = new ArrayList<String>();

	// which, activity and what drive MoreActivity's own item click handler; the rows need none of them.
	public SectionListAdapter(LayoutInflater inflater, ArrayAdapter<SectionListItem> linkedAdapter,
			String which, Activity activity, String what) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		String last = null;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			SectionListItem item = linkedAdapter.getItem(i);
			if (!item.section.equals(last)) {
				rows.add(item.section);
				rowSections.add(item.section);
				last = item.section;
			}
			rows.add(item);
			rowSections.add(item.section);
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof SectionListItem ? TYPE_ITEM : TYPE_SECTION;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_SECTION) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_section, parent, false);
			}
			TextView sectionText = (TextView) convertView.findViewById(R.id.list_section_text);
			sectionText.setText(rowSections.get(position));
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.section_list_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.example_text_view);
			textView.setText(((SectionListItem) rows.get(position)).item.toString());
		}
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= rows.size()) {
			return PINNED_HEADER_GONE;
		}
		// The next row starts a new section: the header moves up with the current row.
		if (position + 1 < rows.size() && getItemViewType(position + 1) == TYPE_SECTION) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView sectionText = (TextView) header.findViewById(R.id.list_section_text);
		sectionText.setText(rowSections.get(position));
		header.setAlpha(alpha / 255f);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
