/*
 * Pairs a section title with its news items for a list whose first row is the title, so item
 * positions are offset by one.
 */
package com.elrovex.http;

import com.elrovex.info.FoundZixunInfo;

import java.util.ArrayList;
import java.util.List;

public class Category {
	private String mCategoryName;
	/**
	 * Items keep insertion order; item i is served at position i + 1.
	 */
	private List<FoundZixunInfo.FoundZixun.Zixun> mCategoryItem = new ArrayList<FoundZixunInfo.FoundZixun.Zixun>();
	public Category(String pCategoryName){
		this.mCategoryName = pCategoryName;
	}
	public String getmCategoryName(){
		return mCategoryName;
	}
	public void addItem(FoundZixunInfo.FoundZixun.Zixun pItem){
		mCategoryItem.add(pItem);
	}
	public Object getItem(int pPosition){// 获取位于指定位置的对象 ，pPosition 对象的位置
		return pPosition == 0 ? mCategoryName : mCategoryItem.get(pPosition - 1);//如果位置为0，返回栏目的名字，否则返回对应的项
	}
	public int getItemCount() {//获取该栏目的项数
		return mCategoryItem.size() + 1;//多一个，因为要在最上面显示标题栏
	}
}
