/*
 * Binds chat messages to list rows and handles taps on them. getView places each message on the
 * doctor or patient side and shows a send-time header only after a gap of more than five minutes.
 * It draws avatars and photos from files on external storage when they exist; otherwise it saves a
 * copy through SaveImage and fetches the picture with Volley. Voice clips are saved through
 * SaveSound when a row is bound and play on tap through one shared MediaPlayer. Tapping a doctor
 * clip also reports it as heard through reportHeard and marks it type 4. setList adds pages of
 * messages to the front or the back.
 */
package com.elrovex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.clinic.R;
import com.elrovex.common.AsyncImageLoaderByPath;
import com.elrovex.common.SaveImage;
import com.elrovex.common.SaveSound;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.LiaotianInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Chat list adapter. Rows with userId 0 come from the doctor and use the left-side views (yitou,
 * doctorText, doctorImage, doctorVoiceLayout). All other rows use the right-side views (wotou,
 * patientText, patientImage, patientVoiceLayout). It also receives bitmaps decoded from disk
 * through the ImageCallback.
 */
public class LiaoTianAdapter extends BaseAdapter implements AsyncImageLoaderByPath.ImageCallback {
	/**
	 * Context used to inflate rows, show toasts and start the image viewer.
	 */
	Activity activity;
	/**
	 * Backing list, shared with the caller. setList changes it, and a doctor-voice tap changes an
	 * item's type in place.
	 */
	List<LiaotianInfo.Liaotian> list;
	Bitmap bitmap;
	/**
	 * Reassigned on every getView call, so each holds a view of the row built last; each row's
	 * listeners are attached before the next row replaces them.
	 */
	TextView doctorText, patientText, howlong, howlong1, yuyinkk, yuyinkk1, tv_sendtime;
	CircleImageView wotou, yitou;
	LinearLayout doctorVoiceLayout, patientVoiceLayout;
	/**
	 * Last file name cut from a message URL. Both getView and the voice click handlers write it,
	 * and image tags read it.
	 */
	String name;

	/**
	 * Raw body of the latest reportHeard reply, written from that method's background thread.
	 */
	String response;

	/**
	 * Folder on external storage where a voice file is looked up by name for playback and
	 * deletion.
	 */
	private static final String SOUND_PATH = (android.os.Environment
			.getExternalStorageDirectory() + "/zoznsound/");

	/**
	 * Folder from which cached avatars and photos are decoded by file name.
	 */
	private static final String ALBUM_PATH = (android.os.Environment
			.getExternalStorageDirectory() + "/zoznimage/");

	// 建立Remote Image Loader Object
	ImageLoader imageLoader;
	/**
	 * One player for all rows, so starting any clip stops the one playing; getPlayer hands it out.
	 */
	private MediaPlayer myPlayer;

	/**
	 * Sets up the Volley loader on the application's request queue with a BitmapCache, the shared
	 * player with its listeners, and the disk image loader.
	 */
	public LiaoTianAdapter(Activity zixunLiaoActivity, List<LiaotianInfo.Liaotian> list) {
		this.activity = zixunLiaoActivity;
		this.list = list;
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		myPlayer = new MediaPlayer();
		// A streamed clip is prepared in the background and starts once it is ready; a stream
		// that cannot be played is reported like a broken file.
		myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		myPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// a completion listener.
				return true;
			}
		});
		asyncLoader = new AsyncImageLoaderByPath(activity);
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
		// A row's id is its position.
		return position;
	}

	/**
	 * Decodes files from ALBUM_PATH. A non-null return is shown at once, and a bitmap that arrives
	 * later is set through imageLoaded.
	 */
	AsyncImageLoaderByPath asyncLoader;
	/**
	 * Epoch milliseconds, from Date.getTime, of the previous row's and the current row's send
	 * dates.
	 */
	long lastSeconds;
	long newSeconds;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity)
				.inflate(R.layout.liao_item, null);
		final ImageView hongdianzuo = (ImageView) view
				.findViewById(R.id.hongdianzuo);
		doctorText = (TextView) view.findViewById(R.id.yishuo);
		patientText = (TextView) view.findViewById(R.id.woshuo);
		ImageView doctorImage = (ImageView) view.findViewById(R.id.yitu);
		ImageView patientImage = (ImageView) view.findViewById(R.id.wotu);
		doctorVoiceLayout = (LinearLayout) view.findViewById(R.id.linear);
		patientVoiceLayout = (LinearLayout) view.findViewById(R.id.linear1);
		yitou = (CircleImageView) view.findViewById(R.id.yitou);
		wotou = (CircleImageView) view.findViewById(R.id.wotou);
		howlong = (TextView) view.findViewById(R.id.howlong);
		howlong1 = (TextView) view.findViewById(R.id.howlong1);
		yuyinkk = (TextView) view.findViewById(R.id.yuyinkk);
		yuyinkk1 = (TextView) view.findViewById(R.id.yuyinkk1);
		tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);

		final ImageView yiyuView = (ImageView) view.findViewById(R.id.yiyu);
		final ImageView woyuView = (ImageView) view.findViewById(R.id.woyu);

		// The first row always shows its full send date.
		if (position == 0) {
			tv_sendtime.setText(list.get(position).getSendDate());
		} else if (position > 0) {
			// Send dates must match this pattern; if either fails to parse, the timestamps from an
			// earlier call are used.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date lastDate = sdf.parse(list.get(position - 1).getSendDate());
				lastSeconds = lastDate.getTime();
				Date newDate = sdf.parse(list.get(position).getSendDate());
				newSeconds = newDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Five minutes is 300000 ms. Rows at 10:00:00 and 10:04:59 differ by 299000 ms, so the
			// header is hidden; at 10:06:00 the gap is 360000 ms and it shows.
			if (newSeconds - lastSeconds <= 5 * 60 * 1000) {
				tv_sendtime.setVisibility(View.GONE);
			} else {
				String send = list.get(position).getSendDate();
				// Splitting on the space gives date and time, so a message sent today shows only
				// its time, such as 10:06:00, and older ones show the full string.
				String[] sends = send.split(" ");
				Date day = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String taday = df.format(day);
				if (taday.equals(sends[0])) {
					tv_sendtime.setText(sends[1]);
				} else {
					tv_sendtime.setText(list.get(position).getSendDate());
				}
			}
		}

		if (list.get(position).getUserId() == 0) {// 医生方的消息

			if (list.get(position).getDocPicUrl() != null) {// 头像
				// 解析图片路径
				String path = list.get(position).getDocPicUrl();
				// The last path segment is the local file name: "a/b/c.jpg" gives "c.jpg".
				String[] paths = path.split("\\/");
				String name = paths[paths.length - 1];
				// 判断文件是否存在
				if (SaveImage.fileIsExists(name)) {
					Bitmap bitmap = asyncLoader.loadBitmapByPath(ALBUM_PATH + name,
							yitou, LiaoTianAdapter.this);
					if (bitmap != null) {
						yitou.setImageBitmap(bitmap);
					}
				} else {
					// 保存下载的图片到本地
					SaveImage.save(UrlCommon.BASEURL
							+ list.get(position).getDocPicUrl(), name);
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
							yitou, R.drawable.morentouxiang,
							R.drawable.morentouxiang);
					imageLoader.get(
							UrlCommon.BASEURL
									+ list.get(position).getDocPicUrl(),
							imageListener);
				}
			} else {
				yitou.setImageResource(R.drawable.morentouxiang);
			}
			// Hides the patient avatar so only the doctor side shows.
			wotou.setVisibility(View.GONE);

			// Type codes: 0 is text, 1 is an image, and 2 or 4 is voice.
			if (list.get(position).getTypeId() == 0) {// 文本形式
				patientText.setVisibility(View.GONE);
				doctorText.setVisibility(View.VISIBLE);
				doctorText.setText(list.get(position).getContents());

			} else if (list.get(position).getTypeId() == 1) {// 图片类型

				patientImage.setVisibility(View.GONE);
				doctorImage.setVisibility(View.VISIBLE);

				if (list.get(position).getContents() != null) {// 取出照片
					// 解析图片路径
					String path = list.get(position).getContents();
					String[] paths = path.split("\\/");
					name = paths[paths.length - 1];
					// 判断文件是否存在
					if (SaveImage.fileIsExists(name)) {
						Bitmap bitmap = asyncLoader.loadBitmapByPath(ALBUM_PATH + name,
								doctorImage, LiaoTianAdapter.this);
						if (bitmap != null) {
							doctorImage.setImageBitmap(bitmap);
						}
					} else {
						// 保存下载的图片到本地
						SaveImage.save(UrlCommon.BASEURL
								+ list.get(position).getContents(), name);
						ImageLoader.ImageListener imageListener = ImageLoader
								.getImageListener(doctorImage, R.drawable.morentouxiang,
										R.drawable.morentouxiang);
						// Asks Volley for a bitmap no larger than 400 by 600 pixels.
						imageLoader.get(
								UrlCommon.BASEURL
										+ list.get(position).getContents(),
								imageListener, 400, 600);
					}
				} else {
					doctorImage.setImageResource(R.drawable.morentouxiang);
				}

				// The tap handler opens the file named by this tag from the image folder.
				doctorImage.setTag(name);

			} else if (list.get(position).getTypeId() == 2
					|| list.get(position).getTypeId() == 4) {// 语音形式

				doctorVoiceLayout.setVisibility(View.VISIBLE);
				patientVoiceLayout.setVisibility(View.GONE);
				howlong.setText(list.get(position).getLength() + "\"");
				// Bubble width grows 8 px per second: 12 seconds gives 96. From 30 seconds it
				// stays at 240, which is 30 × 8, so the width never jumps.
				if (list.get(position).getLength() < 30) {
					yuyinkk.setWidth(list.get(position).getLength() * 8);
				} else {
					yuyinkk.setWidth(240);
				}

				// Type 2 is a doctor clip not yet played, marked with a red dot. A tap turns it
				// into type 4, which shows no dot.
				if (list.get(position).getTypeId() == 2) {
					hongdianzuo.setVisibility(View.VISIBLE);
				}

				// Saving the clip while the row is bound lets a later tap play it from disk.
				if (list.get(position).getContents() != null) {
					// 解析文件路径
					String path = list.get(position).getContents();
					String[] paths = path.split("\\/");
					name = paths[paths.length - 1];
					// 保存下载的语音到本地
					SaveSound.save(UrlCommon.BASEURL
							+ list.get(position).getContents(), name);
				}
			}

		} else if (list.get(position).getUserId() != 0) {
			yitou.setVisibility(View.GONE);
			if (list.get(position).getUserPicUrl() != null) {// 头像
				// 解析图片路径
				String path = list.get(position).getUserPicUrl();
				String[] paths = path.split("\\/");
				String name = paths[paths.length - 1];
				// 判断文件是否存在
				if (SaveImage.fileIsExists(name)) {
					Bitmap bitmap = asyncLoader.loadBitmapByPath(ALBUM_PATH + name,
							wotou, LiaoTianAdapter.this);
					if (bitmap != null) {
						wotou.setImageBitmap(bitmap);
					}
				} else {
					// 保存下载的图片到本地
					SaveImage.save(UrlCommon.BASEURL
							+ list.get(position).getUserPicUrl(), name);
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
							wotou, R.drawable.morentouxiang,
							R.drawable.morentouxiang);
					imageLoader.get(
							UrlCommon.BASEURL
									+ list.get(position).getUserPicUrl(),
							imageListener);
				}
			} else {
				wotou.setImageResource(R.drawable.morentouxiang);
			}

			if (list.get(position).getTypeId() == 0) {// 文本形式
				doctorText.setVisibility(View.GONE);
				patientText.setVisibility(View.VISIBLE);
				patientText.setText(list.get(position).getContents());

			} else if (list.get(position).getTypeId() == 1) {// 图片类型

				doctorImage.setVisibility(View.GONE);
				patientImage.setVisibility(View.VISIBLE);

				if (list.get(position).getContents() != null) {// 取出照片
					// 解析图片路径
					String path = list.get(position).getContents();
					String[] paths = path.split("\\/");
					name = paths[paths.length - 1];
					// 判断文件是否存在
					if (SaveImage.fileIsExists(name)) {
						Bitmap bitmap = asyncLoader.loadBitmapByPath(ALBUM_PATH + name,
								patientImage, LiaoTianAdapter.this);
						if (bitmap != null) {
							patientImage.setImageBitmap(bitmap);
						}
					} else {
						// 保存下载的图片到本地
						SaveImage.save(UrlCommon.BASEURL
								+ list.get(position).getContents(), name);
						// Patient photos use the picture placeholder, while doctor photos use the
						// avatar one.
						ImageLoader.ImageListener imageListener = ImageLoader
								.getImageListener(patientImage, R.drawable.morentupian,
										R.drawable.morentupian);
						imageLoader.get(
								UrlCommon.BASEURL
										+ list.get(position).getContents(),
								imageListener, 400, 600);
					}
				} else {
					patientImage.setImageResource(R.drawable.morentupian);
				}

				patientImage.setTag(name);

			} else if (list.get(position).getTypeId() == 2
					|| list.get(position).getTypeId() == 4) {// 语音形式

				patientVoiceLayout.setVisibility(View.VISIBLE);
				doctorVoiceLayout.setVisibility(View.GONE);
				howlong1.setText(list.get(position).getLength() + "\"");

				if (list.get(position).getLength() < 30) {
					yuyinkk1.setWidth(list.get(position).getLength() * 8);
				} else {
					yuyinkk1.setWidth(240);
				}

				if (list.get(position).getContents() != null) {
					// 解析文件路径
					String path = list.get(position).getContents();
					String[] paths = path.split("\\/");
					name = paths[paths.length - 1];
					// 保存下载的语音到本地
					SaveSound.save(UrlCommon.BASEURL
							+ list.get(position).getContents(), name);
				}
			}
		}

		/**
		 * 点击播放文件 我自己
		 */
		patientVoiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the clip is already on disk, it is prepared synchronously and started at
				// once. Otherwise it is saved and streamed from the server, and onPrepared starts
				// it.
				if (list.get(position).getContents() != null) {
					String sound = list.get(position).getContents();
					String[] sounds = sound.split("\\/");
					name = sounds[sounds.length - 1];
					if (SaveSound.fileIsExists(name)) {
						try {
							// Stopping first ends any clip from another row. reset then returns
							// the player to idle, which setDataSource requires.
							if (myPlayer.isPlaying()) {
								myPlayer.stop();
							}
							myPlayer.reset();

							myPlayer.setDataSource(SOUND_PATH + name); // 数据源，一般为文件路径

							myPlayer.prepare();
							myPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure is shown as a short toast.
							Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
						}
					} else {
						// 保存下载的语音到本地
						SaveSound.save(UrlCommon.BASEURL
								+ list.get(position).getContents(), name);
						try {
							if (myPlayer.isPlaying()) {
								myPlayer.stop();
							}
							myPlayer.reset();

							// Streams from the server URL while SaveSound stores a copy, so the
							// next tap plays from disk.
							myPlayer.setDataSource(UrlCommon.BASEURL
									+ list.get(position).getContents());

							// Returns at once; the prepared listener from the constructor calls
							// start.
							myPlayer.prepareAsync();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
						}
					}
				}

			}

		});

		/**
		 * 点击播放文件 医生
		 */
		doctorVoiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same playback path as the patient bubble above.
				if (list.get(position).getContents() != null) {
					String sound = list.get(position).getContents();
					String[] sounds = sound.split("\\/");
					name = sounds[sounds.length - 1];
					if (SaveSound.fileIsExists(name)) {
						try {
							if (myPlayer.isPlaying()) {
								myPlayer.stop();
							}
							myPlayer.reset();

							myPlayer.setDataSource(SOUND_PATH + name); // 数据源，一般为文件路径

							myPlayer.prepare();
							myPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
						}
					} else {
						// 保存下载的语音到本地
						SaveSound.save(UrlCommon.BASEURL
								+ list.get(position).getContents(), name);
						try {
							if (myPlayer.isPlaying()) {
								myPlayer.stop();
							}
							myPlayer.reset();

							myPlayer.setDataSource(UrlCommon.BASEURL
									+ list.get(position).getContents());

							myPlayer.prepareAsync();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Runs even when the message has no contents. Setting type 4 keeps the red dot
				// hidden when the row is bound again.
				reportHeard(list.get(position).getId() + "");
				hongdianzuo.setVisibility(View.GONE);
				list.get(position).setTypeId(4);
			}
		});

		patientImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				String path = Environment.getExternalStorageDirectory()
						+ "/zoznimage/" + tag;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
				activity.startActivity(intent);
			}
		});

		doctorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				String path = Environment.getExternalStorageDirectory()
						+ "/zoznimage/" + tag;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
				activity.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Mode 1 inserts each new item at index i, which keeps their order at the front: [C,D] plus
	 * [A,B] becomes [A,B,C,D]. Mode 2 appends. Any other mode leaves the list unchanged but still
	 * refreshes.
	 */
	public void setList(List<LiaotianInfo.Liaotian> newItems, int mode) {
		if (mode == 1) {
			for (int i = 0; i < newItems.size(); i++) {
				list.add(i, newItems.get(i));
			}
		} else if (mode == 2) {
			for (int i = 0; i < newItems.size(); i++) {
				list.add(newItems.get(i));
			}
		}

		this.notifyDataSetChanged();
	}

	@Override
	public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
			String imagePath) {
		// Callback from asyncLoader once a file is decoded; it sets the bitmap on the view given
		// with the request.
		imageView.setImageBitmap(imageBitmap);
	}

	/**
	 * 删除系统下载本地的文件
	 */
	public void delFile(String fileName) {
		// Removes the named clip from SOUND_PATH only when it is a regular file; a missing name
		// does nothing.
		File file = new File(SOUND_PATH + fileName);
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
	}

	/**
	 * 播放语音
	 */
	protected void play(String path) {
		// Streams a server-relative path through the shared player; the prepared listener starts
		// playback.
		try {
			if (myPlayer.isPlaying()) {
				myPlayer.stop();
			}
			myPlayer.reset();
			myPlayer.setDataSource(UrlCommon.BASEURL + path);
			myPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the message id to the VOICER URL on a new thread. The reply is read into response and
	 * parsed as JSON with code and memo. Every exception is caught and dropped, so the caller
	 * learns nothing of the outcome.
	 */
	public void reportHeard(final String id) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				HttpPost httpPost = new HttpPost(UrlCommon.VOICER);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", id));
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// The id is sent as a UTF-8 form field named "id".
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream inputStream = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					StringBuilder result = new StringBuilder("");
					String line = null;
					while ((line = reader.readLine()) != null) {
						result.append(line);
					}
					response = result.toString();
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					String memo = jsonObject.getString("memo");
					if (code.equals("200")) {
					} else if (code.equals("301")) {
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Returns the shared player, so the owner can stop or release it.
	 */
	public MediaPlayer getPlayer() {
		return myPlayer;
	}

}
