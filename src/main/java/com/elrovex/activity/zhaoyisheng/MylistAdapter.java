/*
 * Binds a list of doctors to rows of the zhaoyishengitem layout. getView inflates a row only when
 * no recycled one is passed, caching its views in a Holder kept as the row's tag, and then fills
 * in rating, score, name, years, places and specialties. A photo is read from disk when a file
 * named after the last path segment exists; otherwise it is fetched through a Volley ImageLoader
 * built on the application's request queue. Tapping a row opens YishengxiangActivity with that
 * doctor as the "list" extra.
 */
package com.elrovex.activity.zhaoyisheng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.publicy.BitmapCache;

import java.text.DecimalFormat;
import java.util.List;

public class MylistAdapter extends BaseAdapter {
	private Activity mActivity;
	ImageLoader imageLoader;
	/**
	 * The caller's list object itself is kept, so getCount and getView always see its current
	 * contents.
	 */
	List<Doctorsinfo.DoctorInfo> list;
	Holder holder;
	public MylistAdapter(Activity activity, List<Doctorsinfo.DoctorInfo> doctors) {
		this.mActivity = activity;
		this.list = doctors;
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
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
		return position;
	}
	Bitmap bitmap;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.zhaoyishengitem, null);
			holder = new Holder();
			holder.nameText = (TextView) convertView.findViewById(R.id.text_doctorname);
			holder.yearsText = (TextView) convertView.findViewById(R.id.text_linchuang);
			holder.addressText = (TextView) convertView.findViewById(R.id.text_suozai);
			holder.signsText = (TextView) convertView.findViewById(R.id.text_shanchang);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar2);
			holder.scoreText = (TextView) convertView.findViewById(R.id.text_xingji);
			holder.yishengtaio = (RelativeLayout) convertView.findViewById(R.id.yishengtaio);
			holder.doctor_touxiang = (ImageView) convertView.findViewById(R.id.doctor_touxiang);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String signNames = "";
		if (list.get(position).getDoctorSign() != null) {
			// Only signs whose userId is 0 are joined, each followed by "、", so signs A(0), B(5),
			// C(0) give "A、C、"; a null sign list gives an empty string.
			for (int i = 0; i < list.get(position).getDoctorSign().size(); i++) {
				if (list.get(position).getDoctorSign().get(i).getUserId() == 0) {
					signNames += list.get(position).getDoctorSign().get(i).getSignName() +"、";
				}
			}
		}
		holder.ratingBar.setRating(list.get(position).getAvgValue());
		// "#.#" keeps at most one decimal: 3.67 shows "(3.7分)" and 4.0 shows "(4分)".
		DecimalFormat df = new DecimalFormat("#.#");
		holder.scoreText.setText("("+df.format(list.get(position).getAvgValue())+"分)");
		holder.nameText.setText(list.get(position).getDoctorName());
		holder.yearsText.setText("道行："+list.get(position).getWorkTimes()+"年");
		if (list.get(position).getAddress() != null) {
		String address=list.get(position).getAddress().toString();
		// Several places are separated by "#", each written as place-detail. Only the part before
		// the first "-" is kept and the trailing "、" is cut, so "A-1#B-2" shows "A、B", and "A-1"
		// without "#" shows "A".
		if(address.contains("#")){
			String places="";
			String[] add=address.split("#");
			for (int i = 0; i < add.length; i++) {
				String[] ads=add[i].split("-");
				places+=ads[0]+"、";
			}
			holder.addressText.setText(places.substring(0, places.length()-1));
		}else{
			String[] add=address.split("-");
			holder.addressText.setText(add[0]);
		}
		} else {
			holder.addressText.setText(list.get(position).getClincName());
		}
		holder.signsText.setText("擅长："+signNames);
		// The photo view is tagged with this row's photo, so a reply for a row it showed before is not drawn.
		holder.doctor_touxiang.setTag(list.get(position).getPicPhoto());
		if (list.get(position).getPicPhoto() != null) {
			// The disk file name is the last "/" segment, so "img/doc/p1.jpg" is looked up as
			// "p1.jpg".
			String[] paths=list.get(position).getPicPhoto().split("\\/");
			String newname = paths[paths.length-1];
			if (SaveImage.fileIsExists(newname)) {
				bitmap = SaveImage.getDiskBitmap(newname);
				holder.doctor_touxiang.setImageBitmap(bitmap);
			} else {
				// On a disk miss the full URL is passed to SaveImage.save under that file name,
				// and the view is filled by a Volley request at up to 100 by 100 pixels with
				// morentupian as its default.
				SaveImage.save(UrlCommon.BASEURL + list.get(position).getPicPhoto(), newname);
				ImageLoader.ImageListener listener = BitmapCache.tagged(holder.doctor_touxiang, list.get(position).getPicPhoto(),
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL + list.get(position).getPicPhoto(), listener, 100, 100);
			}
		} else {
			holder.doctor_touxiang.setImageResource(R.drawable.morentupian);
		}
		// The listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled row opens the doctor it now shows.
		holder.yishengtaio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity, YishengxiangActivity.class);
				// putExtra with this object compiles only because DoctorInfo is Serializable or
				// Parcelable.
				intent.putExtra("list", list.get(position));
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}
	class Holder {
		ImageView doctor_touxiang;//医生头像
		RatingBar ratingBar;//获取星级
		TextView nameText;//医生名字
		TextView yearsText;//从业年限
		TextView addressText;//所在
		TextView signsText;//擅长
		TextView scoreText;//星级评分
		RelativeLayout yishengtaio;
		
	}
}
