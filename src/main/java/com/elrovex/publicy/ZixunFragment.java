/*
 * Shows a scrollable list of article categories under a tappable top banner, with the data fetched
 * from a server. onCreateView inflates the layout, shows a full-screen waiting dialog and calls
 * jiazai, which runs the request on a background thread and stores the reply in the shared field
 * result. That thread then posts ZHUCEOK or EXCEPYION to handler. On success handler passes result
 * to jiexi on the main thread and hides the network panel; on failure it shows the panel. Both
 * cases close the dialog, and the panel's two text views either open network settings or run
 * jiazai again.
 */
package com.elrovex.publicy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.Category;
import com.elrovex.http.CategoryAdapter;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.FenleiLiebiao;
import com.elrovex.info.FoundZixunInfo;
import com.elrovex.info.HuodongInfo;
import com.elrovex.view.ListViewForScrollView;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZixunFragment extends Fragment implements View.OnClickListener {
	ListViewForScrollView listview;
	private CategoryAdapter mCustomBaseAdapter;
	/**
	 * Message code for a failed request or a reply whose code is not "200"; handler shows the
	 * network panel for it.
	 */
	private static final int EXCEPYION = 181;
	ImageView image_top;
	String title = null;
	List<FenleiLiebiao.Fenlei> list;

	ImageLoader imageLoader;

	/**
	 * Message code sent when the reply's code is "200"; handler then parses result.
	 */
	static final int ZHUCEOK = 110;
	static final int ZHUCENOTOK = 111;
	List<HuodongInfo.Hongdong> zixunlist;
	Gson gson;
	WaitingDialog selectDialog;
	ScrollView scrollview;
	/**
	 * Written by the request thread before it sends ZHUCEOK, and read by handler only in that
	 * case, so the message hands the reply to the thread that runs handler.
	 */
	String result ;
	RelativeLayout wifi;
	TextView shezhi,rjia;

	/**
	 * Handles the request's outcome on the thread whose looper it was created with, so views are
	 * touched here rather than on the request thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZHUCEOK:
				jiexi(result);
				wifi.setVisibility(View.GONE);
				selectDialog.dismiss();
				break;

			case EXCEPYION:
				wifi.setVisibility(View.VISIBLE);
				selectDialog.dismiss();
				break;
			default:
				break;
			}

		}

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View messageLayout = inflater
				.inflate(R.layout.find_zixun, container, false);
		wifi = (RelativeLayout)messageLayout.findViewById(R.id.relatwifi);
		shezhi = (TextView)messageLayout.findViewById(R.id.shezhi);
		rjia = (TextView)messageLayout.findViewById(R.id.jiazai);
		shezhi.setOnClickListener(this);
		rjia.setOnClickListener(this);
		GsonBuilder gsonb = new GsonBuilder();
		gson = gsonb.create();
		image_top = (ImageView) messageLayout.findViewById(R.id.image_top);
		scrollview = (ScrollView) messageLayout
				.findViewById(R.id.pull_refresh_scrollview);
		listview = (ListViewForScrollView) messageLayout
				.findViewById(R.id.find_listview);

		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		selectDialog = new WaitingDialog(getActivity(), R.style.dialog);
		selectDialog.setCanceledOnTouchOutside(false);
		// Shown before the first request so the screen stays covered until handler dismisses it on
		// either outcome.
		selectDialog.show();

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = selectDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值

		p.height = d.getHeight(); // 高度设置为屏幕的1.0
		p.width = d.getWidth(); // 宽度设置为屏幕

		selectDialog.getWindow().setAttributes(p); // 设置生效
		// Must come after wifi and selectDialog are set, because the handler uses both when the
		// request finishes.
		jiazai();
		return messageLayout;

	}

	/**
	 * 解析资讯数据，填充分类列表并设置顶部图片
	 */
	protected void jiexi(String resultJson) {
		// A reply whose data list is empty leaves the category list empty and the banner
		// unchanged.
		FoundZixunInfo foundZixunInfo = gson.fromJson(resultJson,
				FoundZixunInfo.class);
		List<FoundZixunInfo.FoundZixun> list = foundZixunInfo.getData();
		ArrayList<Category> listData = new ArrayList<Category>();

		// 为列表添加项目
		// 类型为99的是顶部图片，其余类型作为列表分类

		for (int i = 0; i < list.size(); i++) {
			// Every other type becomes one category whose title joins name and id with "@"; for
			// example, name News and id 3 give "News@3".
			if (list.get(i).getTypeId() != 99) {
				Category category = new Category(
						list.get(i).getTypeName() + "@"
								+ list.get(i).getTypeId());// 列表栏的标题名称和类型

				for (int j = 0; j < list.get(i).getLsSysArticle().size(); j++) {
					category.addItem(list.get(i).getLsSysArticle().get(j));
				}

				listData.add(category);
			} else {
				// Only the first article of a type-99 entry is used, and only for the banner.
				if (list.get(i).getLsSysArticle().size() > 0) {
					if (list.get(i).getLsSysArticle().get(0).getTitlePic() != null) {
						// The file name is the last path segment of the picture path, for example
						// upload/img/a.jpg gives a.jpg, and it serves as the disk cache key.
						String[] paths = list.get(i).getLsSysArticle().get(0)
								.getTitlePic().split("\\/");
						String name = paths[paths.length - 1];
						// A file already on disk is shown directly. Otherwise the picture is saved
						// under that name and also loaded through Volley, with the default
						// drawable shown while loading and on error.
						if (SaveImage.fileIsExists(name)) {
							Bitmap bitmap = SaveImage.getDiskBitmap(name);
							image_top.setImageBitmap(bitmap);
						} else {
							SaveImage.save(
									UrlCommon.BASEURL
											+ list.get(i).getLsSysArticle()
													.get(0).getTitlePic(), name);
							ImageLoader.ImageListener imageListener = ImageLoader
									.getImageListener(image_top,
											R.drawable.morentupian,
											R.drawable.morentupian);
							imageLoader.get(
									UrlCommon.BASEURL
											+ list.get(i).getLsSysArticle()
													.get(0).getTitlePic(),
									imageListener);
						}

					} else {
						image_top.setImageResource(R.drawable.morentupian);
					}
					// The article's link is kept in the view tag so the click listener below can
					// read it.
					image_top.setTag(list.get(i).getLsSysArticle().get(0)
							.getIsHtml());
				}
			}
		}
		// 加入到布局中
		mCustomBaseAdapter = new CategoryAdapter(ZixunFragment.this
				.getActivity(), listData);

		listview.setAdapter(mCustomBaseAdapter);

		image_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();
				if (url==null||url.equals("")) {
					return;
				}else if (url.toLowerCase().startsWith("http://")
						|| url.toLowerCase().startsWith("https://")) {
                      Intent intent = new Intent(getActivity(), WebviewActivity.class);
                      intent.putExtra("url", url);
                      getActivity().startActivity(intent);
				} else {
					String newurl = "http://" + url;
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					intent.putExtra("url", newurl);
					getActivity().startActivity(intent);
				}
			}
		});
	}

	// 从网络请求资讯数据
	private void jiazai() {
		// Every path through this thread sends exactly one message, so the dialog is always
		// dismissed.
		new Thread(){
			public void run() {
				super.run();
				try {
					result = HttpRequest.httprequest(UrlCommon.FANXIANZIXUN,
							null);

				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
					return;
				}
				try {
					String code = new JSONObject(result).getString("code");
					// Any other code, or an unreadable reply, shows the network panel and closes
					// the waiting dialog.
					if (code.equals("200")) {
						handler.sendEmptyMessage(ZHUCEOK);
					} else {
						handler.sendEmptyMessage(EXCEPYION);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(EXCEPYION);
				}
			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		// shezhi opens network settings, and jiazai retries the request; a successful retry
		// replaces result and rebuilds the adapter.
		switch (v.getId()) {
		case R.id.shezhi:
			HttpRequest.intentwifi(getActivity());
			break;
		case R.id.jiazai:
			jiazai();
			break;

		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	
		// Returning to the top and making the list unfocusable keeps the scroll view at the banner
		// when the fragment comes back.
		scrollview.smoothScrollTo(0, 0);
		listview.setFocusable(false);
	}

}
