package com.elrovex.view;

/**
 * One row of a sectioned list: the item and the section (first letter) it belongs to.
 */
public class SectionListItem {
	public final Object item;
	public final String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}

	@Override
	public String toString() {
		return item.toString();
	}
}
