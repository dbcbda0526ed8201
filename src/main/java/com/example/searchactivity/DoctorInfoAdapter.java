/*
 * Binds a list of DoctorInfo entries to ListView rows: each row reuses the recycled view when one
 * is given, or inflates item_doctor_search, then fills one image and four text fields from the
 * entry at that position. The adapter keeps the caller's list object rather than a copy, so
 * getCount and getView read whatever that list holds when they are called.
 */
package com.example.searchactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.clinic.R;

import java.util.List;

/**
 * 搜索界面中医生列表的数据适配
 *
 */
public class DoctorInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<DoctorInfo> mList;

	public DoctorInfoAdapter(Context mContext, List<DoctorInfo> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id matches the same entry only while the list
		// order does not change.
		return position;
	}
	public class Holder{
		ImageView iv_doctor;
		TextView name;
		TextView clinic;
		TextView goodat;
		TextView address;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=null;
		if(convertView==null){
			// Inflating with a null parent means the row root's layout parameters are not resolved
			// against the ListView.
			v=LayoutInflater.from(mContext).inflate(R.layout.item_doctor_search, null);
		}else{
			v=convertView;
		}
		// A new Holder is built and every child view is looked up again on each call, even for a
		// recycled row; the tag is set here but never read back in this adapter.
		Holder holder=new Holder();
		v.setTag(holder);
		holder.iv_doctor= (ImageView) v.findViewById(R.id.iv_doctor);
		holder.name= (TextView) v.findViewById(R.id.doctor_name);
		holder.clinic= (TextView) v.findViewById(R.id.clinic_name);
		holder.goodat= (TextView) v.findViewById(R.id.doctor_skilled);
		holder.address= (TextView) v.findViewById(R.id.doctor_address_content);
		holder.iv_doctor.setImageResource(mList.get(position).getImage());
		holder.name.setText(mList.get(position).getName());
		holder.clinic.setText(mList.get(position).getClinic());
		holder.goodat.setText(mList.get(position).getGoodat());
		holder.address.setText(mList.get(position).getAddress());
		return v;
	}

}
