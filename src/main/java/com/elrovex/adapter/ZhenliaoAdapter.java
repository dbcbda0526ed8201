/*
 * Builds each row of a doctor–patient chat list from LiaotianInfo.Liaotian messages and plays the
 * voice clips in it. getView picks the speaker side by which id is non-zero, then picks the body
 * by typeId: 0 is text, 1 is a picture, and 2 or 4 is a voice clip. Avatars, pictures and clips
 * are first looked up on external storage by the last segment of their URL. When missing, they are
 * saved and shown from the server through Volley, or streamed. One MediaPlayer serves every row,
 * and the view fields are overwritten by each getView call, so they point at the latest row only.
 */
package com.elrovex.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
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
 * 
 * 反馈交流中，聊天窗口显示内容设定
 *
 */
public class ZhenliaoAdapter extends BaseAdapter implements AsyncImageLoaderByPath.ImageCallback{
	LinearLayout linearLayout;
	LinearLayout patientVoiceLayout,doctorVoiceLayout;
	List <LiaotianInfo.Liaotian> list;
	/**
	 * Local copies of avatars and pictures are read from this folder, named by the last segment of
	 * their server path; voice clips use SOUND_PATH the same way.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/zoznimage/";
	private static final String SOUND_PATH = Environment
			.getExternalStorageDirectory() + "/zoznsound/";
	Bitmap bitmap;
	ImageView imageView;
	int length;
	int number;
	/**
	 * Written by the background thread in reportHeard with the raw server reply.
	 */
	String response;
	CircleImageView wotou,yitou;
	String name;
	/**
	 * The single player shared by all rows, so starting one clip stops whatever was playing.
	 */
	private MediaPlayer myPlayer;
	FankuiliaoActivity activity;
	 ImageLoader imageLoader;
	TextView time;
	/**
	 * Send times in milliseconds of the previous and current message, used to decide whether a row
	 * shows its timestamp.
	 */
	long lastSeconds,newSeconds;
	TextView doctorText,patientText;
	TextView howlong,howlong1;
	TextView yuyinkk,yuyinkk1;
	/**
	 * tickCount, isleft, number, length and imageView are read by the animation handler below.
	 */
	int tickCount;
	boolean isleft;
	private static final int PLAYING=111;
	AsyncImageLoaderByPath asyncLoader;

	/**
	 * The items list is kept by reference, so setList changes the same list this adapter counts
	 * and draws.
	 */
	public ZhenliaoAdapter(FankuiliaoActivity fankuiliaoActivity,
			List<LiaotianInfo.Liaotian> items) {
		activity=fankuiliaoActivity;
		list=items;
		// Every voice row plays through this one player.
		myPlayer = new MediaPlayer();
		// A clip streamed from the server is prepared in the background and starts once ready.
		myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		// Volley loader on the application's request queue, with BitmapCache as its in-memory
		// cache.
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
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
		// The id is only the position, so it shifts when setList mode 1 inserts items at the
		// front.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 // A fresh row is inflated on every call and convertView is ignored, so each row starts
		 // from the layout's default visibilities.
		 convertView = LayoutInflater.from(activity).inflate(R.layout.liao_item, null);
		 
		ImageView hongdianzuo=(ImageView)convertView.findViewById(R.id.hongdianzuo);
		 doctorText = (TextView)convertView.findViewById(R.id.yishuo);
		patientText = (TextView)convertView.findViewById(R.id.woshuo);
		final ImageView doctorImage=(ImageView)convertView.findViewById(R.id.yitu);
		final ImageView patientImage=(ImageView)convertView.findViewById(R.id.wotu);
		
		doctorVoiceLayout=(LinearLayout)convertView.findViewById(R.id.linear);
		patientVoiceLayout=(LinearLayout)convertView.findViewById(R.id.linear1);
		howlong=(TextView)convertView.findViewById(R.id.howlong);
		howlong1=(TextView)convertView.findViewById(R.id.howlong1);
		yuyinkk=(TextView)convertView.findViewById(R.id.yuyinkk);
		yuyinkk1=(TextView)convertView.findViewById(R.id.yuyinkk1);
		yitou=(CircleImageView)convertView.findViewById(R.id.yitou);
		wotou=(CircleImageView)convertView.findViewById(R.id.wotou);
		ImageView yiyuView=(ImageView)convertView.findViewById(R.id.yiyu);
		ImageView woyuView=(ImageView)convertView.findViewById(R.id.woyu);
		
		
		time = (TextView) convertView.findViewById(R.id.tv_sendtime);
		// The first row always shows its full send date; later rows compare against the message
		// just before them.
		if (position == 0) {
			  time.setText(list.get(position).getSendDate());
		} else if (position > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				lastSeconds = sdf.parse(list.get(position - 1).getSendDate())
						.getTime();
				newSeconds = sdf.parse(list.get(position).getSendDate())
						.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 300000 ms is five minutes: 10:00:00 then 10:04:59 is a 299000 ms gap, so the time is
			// hidden; 10:06:00 is a 360000 ms gap, so it is shown.
			if (newSeconds - lastSeconds <= 300000) {
				// 不显示时间
				time.setVisibility(View.GONE);
			} else {
				// 显示时间
				String send = list.get(position).getSendDate();
				// Splitting "yyyy-MM-dd HH:mm:ss" on the space gives the date and the time; a
				// message from today shows only the time part.
				String[] sends = send.split(" ");
				Date day = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String taday = df.format(day);
				if (taday.equals(sends[0])) {
					time.setText(sends[1]);
				} else {
					time.setText(list.get(position).getSendDate());
				}
			}
		}
		// A message with a non-zero doctor id is drawn on the doctor side even if it also has a
		// user id; with both ids at zero, no body is filled.
		if (list.get(position).getDoctorId() != 0) { 
			wotou.setVisibility(View.GONE);
			if (list.get(position).getDocPicUrl() != null) {
				String path = list.get(position).getDocPicUrl();
				// The file name is the last path segment, so "a/b/c.jpg" gives "c.jpg".
				String[] paths = path.split("\\/");
				String name = paths[paths.length - 1];
				if(SaveImage.fileIsExists(name)){
					// A non-null return is shown at once; this adapter is also passed as the
					// callback, so imageLoaded can fill yitou later.
					Bitmap bitmap= asyncLoader.loadBitmapByPath(ALBUM_PATH+name, yitou, this);
					if (bitmap != null) {
						yitou.setImageBitmap(bitmap);
					}
				}else {
					// A local copy is saved for later rows, while Volley shows the image now, with
					// the default avatar as both placeholder and error image.
					SaveImage.save(UrlCommon.BASEURL
							 + list.get(position).getDocPicUrl(),name); //本地没有头像文件，进行保存
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
							yitou, R.drawable.morentouxiang,
							R.drawable.morentouxiang);
					imageLoader.get(UrlCommon.BASEURL
							+ list.get(position).getDocPicUrl(), imageListener);
				}
			} else {
				yitou.setImageResource(R.drawable.morentouxiang);
			}
			if (list.get(position).getTypeId() == 0) {
				patientText.setVisibility(View.GONE);
				doctorText.setVisibility(View.VISIBLE);
				doctorText.setText(list.get(position).getContents());
			} else if (list.get(position).getTypeId() == 1) {
				patientImage.setVisibility(View.GONE);
				doctorImage.setVisibility(View.VISIBLE);
				if (list.get(position).getContents() != null) {
					String path = list.get(position).getContents();
					String[] paths = path.split("\\/");
					name = paths[paths.length - 1];
					// 若内存卡有，加载图片
					if(SaveImage.fileIsExists(name)){
						Bitmap bitmap = asyncLoader.loadBitmapByPath(ALBUM_PATH+name, doctorImage, this);
						if (bitmap != null) {
							doctorImage.setImageBitmap(bitmap);
						}	
					}else{
						SaveImage.save(UrlCommon.BASEURL
								+ list.get(position).getContents(),name); //本地没有图片文件，进行保存
						ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
								 doctorImage, R.drawable.morentupian,
								R.drawable.morentupian);
						// 400 and 600 are the largest width and height Volley decodes the picture
						// to.
						imageLoader.get(UrlCommon.BASEURL
								+ list.get(position).getContents(), imageListener,
								400,600);
					}

				} else {
					doctorImage.setImageResource(R.drawable.morentupian);
				}
				// The file name travels in the tag so the click handler can open the local copy.
				doctorImage.setTag(name);
			} else if (list.get(position).getTypeId() == 2
					|| list.get(position).getTypeId() == 4) {
				doctorVoiceLayout.setVisibility(View.VISIBLE);
				patientVoiceLayout.setVisibility(View.GONE);
				// The length is shown in seconds with a double-quote mark, as in 12".
				howlong.setText(list.get(position).getLength() + "\"");
				
				// The bubble widens 8 px per second up to 240 px: a 10-second clip gets 80 px, and
				// anything from 30 seconds up gets 240.
				if (list.get(position).getLength()<30) {
					yuyinkk.setWidth(list.get(position).getLength()*8);
				}else {
					yuyinkk.setWidth(240);
				}
				
				// Type 2 is a doctor clip not yet heard, marked with the red dot; tapping it
				// changes the type to 4, which shows no dot.
				if (list.get(position).getTypeId() == 2) {
					hongdianzuo.setVisibility(View.VISIBLE);
				} 

				if (list.get(position).getContents() != null) {
					String path = list.get(position).getContents();
					String[] paths = path.split("\\/");
					name = paths[paths.length - 1];
					// The clip is saved ahead of time so a later tap can play it from local
					// storage instead of streaming.
					SaveSound.save(UrlCommon.BASEURL
								+ list.get(position).getContents(), name);
				}
			}
		} else if (list.get(position).getUserId() != 0) { // 患者发言
			// Patient branch; it mirrors the doctor branch on the other side of the row.
			yitou.setVisibility(View.GONE);
			if (list.get(position).getPicUrl() != null) {
				String path = list.get(position).getPicUrl();
				String[] paths = path.split("\\/");
				String name = paths[paths.length - 1];
				if(SaveImage.fileIsExists(name)){
					Bitmap bitmap= asyncLoader.loadBitmapByPath(ALBUM_PATH+name, wotou, this);
					if (bitmap != null) {
						wotou.setImageBitmap(bitmap);
					}
				}else {
					SaveImage.save(UrlCommon.BASEURL
							 + list.get(position).getPicUrl(),name); //本地没有头像文件，进行保存
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					             wotou, R.drawable.morentouxiang,
					             R.drawable.morentouxiang);          
					imageLoader.get(UrlCommon.BASEURL
			                 + list.get(position).getPicUrl(), imageListener);
					
				}
			} else {
				wotou.setImageResource(R.drawable.morentouxiang);
			}
			
			
			
			if (list.get(position).getTypeId() == 0) {
				doctorText.setVisibility(View.GONE);
				patientText.setVisibility(View.VISIBLE);
				patientText.setText(list.get(position).getContents());
			} else if (list.get(position).getTypeId() == 1) {
				doctorImage.setVisibility(View.GONE);
				patientImage.setVisibility(View.VISIBLE);
				if (list.get(position).getContents() != null) {
					String path = list.get(position).getContents();
					String[] paths = path.split("\\/");
					name = paths[paths.length - 1];
					// 若内存卡有，加载图片
					if(SaveImage.fileIsExists(name)){
						Bitmap bitmap = asyncLoader.loadBitmapByPath(ALBUM_PATH+name, patientImage, this);
						if (bitmap != null) {
							patientImage.setImageBitmap(bitmap);
						}
					}else {
						SaveImage.save(UrlCommon.BASEURL
								+ list.get(position).getContents(),name); //本地没有图片文件，进行保存
						ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
								 patientImage, R.drawable.morentupian,
								R.drawable.morentupian);
						imageLoader.get(UrlCommon.BASEURL
								+ list.get(position).getContents(), imageListener,
								400,600);
					}
					
				} else {
					patientImage.setImageResource(R.drawable.morentupian);
				}
				patientImage.setTag(name);
			} else if (list.get(position).getTypeId() == 2
					|| list.get(position).getTypeId() == 4) {
				patientVoiceLayout.setVisibility(View.VISIBLE);
				doctorVoiceLayout.setVisibility(View.GONE);
				howlong1.setText(list.get(position).getLength() + "\"");
				if (list.get(position).getLength()<30) {
					yuyinkk1.setWidth(list.get(position).getLength()*8);
				}else {
					yuyinkk1.setWidth(240);
				}
				
				if (list.get(position).getContents() != null) {
					String path = list.get(position).getContents();
					String[] paths = path.split("\\/");
					name = paths[paths.length - 1];
					SaveSound.save(UrlCommon.BASEURL
								+ list.get(position).getContents(), name);
				}
			}

		}
		  
		 // Both voice layouts get a listener on every row, but only the one made visible above can
		 // be tapped.
		 patientVoiceLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (list.get(position).getContents() != null) {
						String path = list.get(position).getContents();
						String[] paths = path.split("\\/");
						name = paths[paths.length - 1];
						// A local clip is prepared synchronously and started at once.
						if(SaveSound.fileIsExists(name)){
							try {
								// The current clip is stopped and the player reset to idle, since
								// setDataSource is only allowed from the idle state.
								if (myPlayer.isPlaying()) {
									myPlayer.stop();
								}
								myPlayer.reset();
								myPlayer.setDataSource(SOUND_PATH+name);
								myPlayer.prepare();
								myPlayer.start();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
							}
							
						}else {
							// With no local copy, a save is started and the clip is streamed from
							// the server; prepareAsync leaves the start to the onPrepared listener
							// set in the constructor.
							SaveSound.save(UrlCommon.BASEURL+ list.get(position).getContents(),name);
							try {
								if (myPlayer.isPlaying()) {
									myPlayer.stop();
								}
								myPlayer.reset();
								myPlayer.setDataSource(UrlCommon.BASEURL+ list.get(position).getContents());
								myPlayer.prepareAsync();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				}
			});
		 
		 doctorVoiceLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (list.get(position).getContents() != null) {
						String path = list.get(position).getContents();
						String[] paths = path.split("\\/");
						name = paths[paths.length - 1];
						if(SaveSound.fileIsExists(name)){
							try {
								if (myPlayer.isPlaying()) {
									myPlayer.stop();
								}
								myPlayer.reset();
								myPlayer.setDataSource(SOUND_PATH+name);
								myPlayer.prepare();
								myPlayer.start();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
							}
							
						}else {
							SaveSound.save(UrlCommon.BASEURL+ list.get(position).getContents(),name);
							try {
								if (myPlayer.isPlaying()) {
									myPlayer.stop();
								}
								myPlayer.reset();
								myPlayer.setDataSource(UrlCommon.BASEURL+ list.get(position).getContents());
								myPlayer.prepareAsync();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
							}
						}
						
					}
					// After a playback attempt, the clip is reported as heard, whether or not
					// playback succeeded.
					reportHeard(list.
							get(position).getId()+"");
					// The dot is hidden and the type set to 4 without waiting for the server, so a
					// rebuilt row also shows no dot.
					hongdianzuo.setVisibility(View.GONE);
					list.get(position).setTypeId(4);
				}
			});
		 
		 patientImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String name=(String)v.getTag();
				// Same folder as ALBUM_PATH, so this opens the copy saved by getView in whatever
				// image viewer handles the intent.
				String path=Environment.getExternalStorageDirectory()+"/zoznimage/"+name;
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
				activity.startActivity(intent);
			}
		});
		 doctorImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name=(String)v.getTag();
				String path=Environment.getExternalStorageDirectory()+"/zoznimage/"+name;
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
				activity.startActivity(intent);
				
			}
		});
		 
		return convertView;
	}
	
//	播放音频的方法
	protected void play(String path) {
		try {
			if (myPlayer.isPlaying()) {
				myPlayer.stop();
			}
			myPlayer.reset();
			myPlayer.setDataSource(UrlCommon.BASEURL+path);
			myPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * mode == 1 inserts newItems at the front in its own order. For example, [c, d] with [a, b]
	 * becomes [a, b, c, d]. mode == 2 appends. Any other mode only refreshes.
	 */
	public void setList(List<LiaotianInfo.Liaotian> newItems,int mode) {
		
		// Inserting at index i keeps newItems in their own order ahead of the old ones.
		if (mode==1) {
			for (int i = 0; i < newItems.size(); i++) {
				list.add(i, newItems.get(i));
			}
		}else if (mode==2) {
			for (int i = 0; i < newItems.size(); i++) {
				list.add( newItems.get(i));
			}
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public void imageLoaded(Bitmap imageBitmap,ImageView imageView,
			String imagePath) {
		// Callback from AsyncImageLoaderByPath that puts a bitmap loaded later into the view it
		// was requested for.
		imageView.setImageBitmap(imageBitmap);
	}
	
	
	public void delFile(String fileName) {
		// Removes a saved voice clip from SOUND_PATH; nothing happens when the name is not a
		// regular file.
		File file = new File(SOUND_PATH+fileName);
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
		
	}
	
	/**
	 * Posts the message id as a UTF-8 form field to UrlCommon.VOICED on a new thread, so the UI
	 * thread never blocks on the network.
	 */
	public void reportHeard(final String id) {
		new Thread() {
			public void run() {
				super.run();
				HttpPost httpPost = new HttpPost(UrlCommon.VOICED);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", id));
				HttpClient httpClient = new DefaultHttpClient();
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream inputStream = httpEntity.getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					StringBuilder stringBuilder = new StringBuilder("");
					String line = "";
					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					response =stringBuilder.toString();
						// The reply must be a JSON object with string fields code and memo;
						// network or JSON errors fall into the catch below, with no effect on the
						// screen.
						JSONObject jsonObject = new JSONObject(response);
						String code= jsonObject.getString("code");
						String memo= jsonObject.getString("memo");
						if (code.equals("200")) {	
						}else if (code.equals("301")) {
						}else {
						}
				} catch (Exception e) {
				}

			}

		}.start();
}

	/**
	 * Exposes the shared player so code outside the adapter can control or stop playback.
	 */
	public  MediaPlayer getPlayer() {
		return myPlayer;
	}
	/**
	 * Animates the voice icon on each PLAYING tick, every 500 ms. number cycles 0, 1, 2 and wraps
	 * at 3. Ticks continue while tickCount is below length*2, so a 5-second clip gets 10 ticks.
	 */
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAYING:
				// Each tick shows one frame; number wraps from 3 back to 0 before it is used, so
				// frames cycle 1, 2, 3, 1.
				tickCount++;
				if (number >= 3) { // 如果大于等于3，number=0
					number = 0;
				}
				// isleft picks the right-facing frame set and false picks the left-facing one.
				if (isleft) {
					if (number == 0) {
						imageView
								.setImageResource(R.drawable.voice_right_1);
					} else if (number == 1) {
						imageView
								.setImageResource(R.drawable.voice_right_2);
					} else if (number == 2) {
						imageView
								.setImageResource(R.drawable.voice_right_3);
					} 
				} else {
					if (number == 0) {
						imageView.setImageResource(R.drawable.voice_left_1);
					} else if (number == 1) {
						imageView.setImageResource(R.drawable.voice_left_2);
					} else if (number == 2) {
						imageView.setImageResource(R.drawable.voice_left_3);
					} 
				}
				
				number++;
				// The loop posts itself again while tickCount is below length*2; removeMessages
				// drops any tick still pending once the limit is reached.
				if ((length*2 != tickCount )
						&& (length*2 >= tickCount)) {
					handler.sendEmptyMessageDelayed(PLAYING, 500);
				} else {
					handler.removeMessages(PLAYING);
				}

				break;
			default:
				break;
			}
		};
	};
	
}
