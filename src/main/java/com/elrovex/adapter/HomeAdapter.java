/*
 * Supplies the rows of a doctor list shown by a HomeActivity. Each getView call fills an inflated
 * or recycled row from the doctor at that position, and a tap on the row's layout opens
 * YishengxiangActivity with that doctor as an extra. A photo is read from disk when SaveImage
 * finds a file named after the last segment of its path. Otherwise the file save is started and
 * Volley loads the photo through the application's request queue and a BitmapCache. The holder and
 * bitmap fields are overwritten on every getView call, so they only refer to the row bound last.
 */
package com.elrovex.adapter;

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
import com.elrovex.activity.zhaoyisheng.YishengxiangActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.mainactivity.HomeActivity;
import com.elrovex.publicy.BitmapCache;

import java.math.BigDecimal;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	HomeActivity activity;

	/**
	 * Count and items are read from this same list reference on every call, so the adapter
	 * reflects whatever the list holds at that moment.
	 */
	List<Doctorsinfo.DoctorInfo> list;
	Holder holder;
	Bitmap bitmap;

	ImageLoader imageLoader;// 定义图片加载器

	public HomeAdapter(HomeActivity activity, List<Doctorsinfo.DoctorInfo> list) {

		this.activity = activity;
		this.list = list;
		// Each adapter builds its own ImageLoader with a new BitmapCache on top of the shared
		// application request queue.
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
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
		// The row id is simply the position, so it is not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.zhaoyishengitem, null);
			holder = new Holder();
			holder.doctor_touxiang = (ImageView) convertView.findViewById(R.id.doctor_touxiang);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar2);
			holder.doctorNameText = (TextView) convertView.findViewById(R.id.text_doctorname);
			holder.workYearsText = (TextView) convertView.findViewById(R.id.text_linchuang);
			holder.locationText = (TextView) convertView.findViewById(R.id.text_suozai);
			holder.scoreText = (TextView) convertView.findViewById(R.id.text_xingji);
			holder.specialtyText = (TextView) convertView.findViewById(R.id.text_shanchang);
			// The holder is kept as the row's tag so a recycled row skips the findViewById lookups
			// in the branch below.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.doctorNameText.setText(list.get(position).getDoctorName().toString());
		holder.workYearsText.setText("道行" + list.get(position).getWorkTimes() + "年");
		// Addresses are "#"-separated entries, and only the part before the first "-" of each is
		// shown; for example "A-1#B-2" becomes "A、B、" in the loop, and "A-1" alone becomes "A".
		String address = list.get(position).getAddress().toString();
		// 判断地址信息是否有 # 这个符号
		if (address.contains("#")) {
			String add = "";
			String[] adds = address.split("#");
			for (int i = 0; i < adds.length; i++) {
				String[] ads = adds[i].split("-");
				add += ads[0] + "、";

			}
			// Cuts the trailing "、" added after the last entry, so "A、B、" shows as "A、B".
			holder.locationText.setText(add.substring(0, add.length() - 1));
		} else {
			String[] adds = address.split("-");
			holder.locationText.setText(adds[0]);
		}
		// 取1位小数并四舍五入
		BigDecimal average = new BigDecimal(list.get(position).getAvgValue());
		// Rounds half up to one decimal; an average of 4.25 becomes 4.3 and shows as "(4.3分)",
		// while the rating bar below gets the unrounded 4.25.
		float score = average.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		holder.scoreText.setText("(" + score + "分)");
		holder.ratingBar.setRating(list.get(position).getAvgValue());

		String signs = "";

		// Only signs whose userId is 0 are listed, each followed by "、", so two such signs X and Y
		// show as "擅长：X、Y、" with the trailing separator kept.
		if (list.get(position).getDoctorSign() != null) {
			for (int i = 0; i < list.get(position).getDoctorSign().size(); i++) {
				if (list.get(position).getDoctorSign().get(i).getUserId() == 0) {
					signs += list.get(position).getDoctorSign().get(i).getSignName() + "、";

				}
			}
		}

		holder.specialtyText.setText("擅长：" + signs);
		// The clickable layout is looked up on every bind, and the listener is replaced each time
		// so it captures this call's position.
		holder.yishengtaio = (RelativeLayout) convertView.findViewById(R.id.yishengtaio);
		holder.yishengtaio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 封装成对象传递
				Intent intent = new Intent(activity, YishengxiangActivity.class);
				// The doctor object itself travels as the extra, so it has to be Serializable or
				// Parcelable for this putExtra overload to apply.
				intent.putExtra("list", list.get(position));
				activity.startActivity(intent);

			}
		});
		// The tag is set before the branch, so a row with no photo path ends up with a null tag
		// and an earlier doctor's late photo no longer matches it.
		holder.doctor_touxiang.setTag(list.get(position).getPicPhoto());
		if (list.get(position).getPicPhoto() != null) {

			// The file name is the text after the last "/", e.g. "pics/doc/a.jpg" gives "a.jpg".
			String[] urlstrings = list.get(position).getPicPhoto().split("\\/");
			String urlname = urlstrings[urlstrings.length - 1];
			// 判断该图片文件是否存在
			if (SaveImage.fileIsExists(urlname) == true) {

				bitmap = SaveImage.getDiskBitmap(urlname);
				holder.doctor_touxiang.setImageBitmap(bitmap);
			} else {

				// The download to disk and the Volley request are both started, so a later bind of
				// this doctor can take the disk branch.
				SaveImage.save(UrlCommon.BASEURL + list.get(position).getPicPhoto(), urlname);
				// Volley shows the placeholder while loading and on error, and decodes the photo
				// to at most 100x100.
				// A recycled row may show another doctor by the time the photo comes: it is drawn only while
				// the view's tag still holds this photo's path.
				ImageLoader.ImageListener listener = BitmapCache.tagged(holder.doctor_touxiang, list.get(position).getPicPhoto(),
						R.drawable.morentupian);
				imageLoader.get((UrlCommon.BASEURL + list.get(position).getPicPhoto()), listener, 100, 100);
			}
		} else {

			// No photo path means the placeholder is shown directly and nothing is requested.
			holder.doctor_touxiang.setImageResource(R.drawable.morentupian);

		}
		return convertView;
	}

	/**
	 * Caches one row's child views; it is created once per inflated row and reused through the
	 * row's tag.
	 */
	class Holder {
		ImageView doctor_touxiang;
		TextView doctorNameText, workYearsText, locationText, scoreText, specialtyText;
		RatingBar ratingBar;
		RelativeLayout yishengtaio;

	}

}
