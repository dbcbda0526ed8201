/*
 * Runs a chat room on a Wilddog reference and shows each added child as a Yegou row in a list.
 * Text from the input box is pushed as type 1. A picked image is first uploaded by a multipart
 * POST on a worker thread, and the returned URL is then pushed as type 2. The handler chains these
 * steps: TUPIAN parses the upload reply, TUPIANOK sends the URL, and TUPIANNOTOK shows a failure
 * toast. The type field is shared by the image click, onActivityResult and fasong, and decides
 * what fasong sends.
 */
package com.elrovex.yizhen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.YizhenAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.wilddog.client.ChildEventListener;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YizhenActivity extends Activity implements View.OnClickListener, YizhenAdapter.Huidiao{
	 private final String IMAGE_TYPE = "image/*";
	/**
	 * Request code for the image picker, matched in onActivityResult.
	 */
	private final int IMAGE_CODE = 1;
	boolean isfirst = true;
	/**
	 * type 1 sends the input text and type 2 sends urlPic; istu is set only by the text watcher.
	 */
	int type = 1, istu = 1;
	String urlPic;
	EditText shuru;
	ImageView fasong,tupian,iv_left,iv_right;
	List<Yegou> list;
	 ListView listView;
	 YizhenAdapter adapter;
	 Gson gson;
	    String name, neirong,usenumber,userId,familyId,nicname;
	    String path;TextView title;
	    Wilddog ref;
	    ChildEventListener listener;
	static final int TUPIAN = 113;
	static final int TUPIANOK = 114;
	static final int TUPIANNOTOK = 115;
	/**
	 * Static buffer filled by the upload thread and read by the TUPIAN branch on the main thread.
	 */
	static StringBuffer responseBuffer;
	private static String actionUrl = UrlCommon.BASEURL
			+ "uploadController.do?getUploadFile";
	/**
	 * Every upload sends this file name in the form part, whatever the picked file is called.
	 */
	private static String newName = "image.jpg";
	    Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case TUPIAN:
	            	  buffer = responseBuffer.toString();
	              	   jiexitu(buffer);
		            	break;
	            case TUPIANOK:
	            	type=2;
					fasong();
	            	break;
	            case TUPIANNOTOK:
	            	Toast.makeText(YizhenActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
	            	break;
	            	}}
	    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yegouliao);
		// The context must be set before the Wilddog reference is built below.
		Wilddog.setAndroidContext(this.getApplicationContext());
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		title=(TextView)findViewById(R.id.title_text);
		iv_left=(ImageView)findViewById(R.id.image_left);
		iv_right=(ImageView)findViewById(R.id.image_right);
		iv_right.setVisibility(View.GONE);
		iv_left.setImageResource(R.drawable.fanhui);
		iv_left.setOnClickListener(this);
		title.setText("义诊");
		 shuru = (EditText) findViewById(R.id.shuru);
		 fasong=(ImageView)findViewById(R.id.fasong);
		 fasong.setOnClickListener(this);
		 tupian=(ImageView)findViewById(R.id.tupian);
		 tupian.setOnClickListener(this);
		 listView=(ListView)findViewById(R.id.yizhen_listview);
			// Identity values come from the "test" preferences, and missing keys read as empty
			// strings.
			SharedPreferences sharedPreferences = getSharedPreferences(
	                "test", MODE_PRIVATE);
			usenumber= sharedPreferences.getString("name", "");
			userId= sharedPreferences.getString("id", "");
			familyId= sharedPreferences.getString("familyId", "");
			nicname= sharedPreferences.getString("nicname", "");
			list = new ArrayList<Yegou>();
	        ref = new Wilddog("https://YOUR_APP_ID.wilddogio.com/ChatRooms");
	        // The listener is kept so onDestroy can remove it; only child additions are handled.
	        listener = ref.addChildEventListener(new ChildEventListener() {
	        	    // Retrieve new posts as they are added to Wilddog
	        	    @Override
	        	    public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
	        	        if (snapshot.getValue()!=null) {
	        	        	  gengxin(snapshot.getValue().toString());
						}
	        	  
	        	    }
					@Override
					public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
						
					}
					@Override
					public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
						
					}
					@Override
					public void onChildRemoved(DataSnapshot snapshot) {
						
					}
					@Override
					public void onCancelled(WilddogError error) {
						
					}
        	});	}

	protected void gengxin(String map) {
	    // The snapshot value arrives as a map's toString, and each "=" becomes ":" so Gson can
	    // read it: {content="hi", name="a", type=1} becomes {content:"hi", name:"a", type:1}.
	    Yegou yegou=gson.fromJson(map.replace("=", ":"), Yegou.class);
	        list.add(yegou);
	        // The first message creates the adapter and gives it the display name, the nickname or
	        // else the user number; later messages pass the same list again.
	        if (isfirst) {
				adapter=new YizhenAdapter(list,this);
				listView.setAdapter(adapter);
				isfirst=false;
				if (nicname==null||nicname.equals("")) {
					name=usenumber;
				}else{
					name=nicname;
				}
				adapter.setUserName(name);
			}else{
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
	        adapter.onhuidiao(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.tupian:
			// Type 2 lasts until the picker answers; TUPIANOK sets it again to send the uploaded URL.
			type = 2;
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(IMAGE_TYPE);
			startActivityForResult(intent, IMAGE_CODE);
			break;
		case R.id.fasong:
			 fasong();
			break; 
		}
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // type returns to 1 on every result, including a cancelled pick.
	        type = 1;
	        // Only a completed pick with request code IMAGE_CODE reads a new path. The upload
	        // then uses whatever is in path.
	        if (resultCode == RESULT_OK) {
	            //获取ContentResolver
	            ContentResolver resolver = getContentResolver();
	            if (requestCode == IMAGE_CODE) {
	                //获得图片的uri
	                Uri originalUri = data.getData();
	                try {
	                    MediaStore.Images.Media.getBitmap(resolver, originalUri);
	                    String[] proj = {MediaStore.Images.Media.DATA};
	                    // The DATA column of the returned cursor holds the file path of the picked
	                    // image.
	                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
	                    //获得图片路径所在列的索引
	                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                    //将光标移至开头 ，这个很重要，不小心很容易引起越界
	                    cursor.moveToFirst();
	                     path = cursor.getString(column_index);  //获取照片路径
	                     Log.e("PhotoPick", path);
	                } catch (IOException e) {
	                    Log.e("PhotoPick", e.toString());
	                }
	            }
	            uploadFile(path);
	        }
	    }

	    /**
	     * Writes the multipart body in order: an opening boundary, a disposition line naming field
	     * myFile, a blank line, the file bytes, a line break and a closing boundary ending in
	     * "--". The reply is read into responseBuffer and TUPIAN is posted; any exception posts
	     * TUPIANNOTOK instead.
	     */
	    public void uploadFile(final String uploadFile) {
	        new Thread() {
	            @Override
	            public void run() {
	                super.run();
	                String end = "\r\n";  
	                String twoHyphens = "--";  
	                try {  
	                    String boundary =  "*****";  
	                    URL url = new URL(actionUrl);
	                    HttpURLConnection con = (HttpURLConnection) url.openConnection();  
	                    /* 允许Input、Output，不使用Cache */  
	                    con.setDoInput(true);  
	                    con.setDoOutput(true);  
	                    con.setUseCaches(false);  
	                    /* 设置传送的method=POST */  
	                    con.setRequestMethod("POST");  
	                    /* setRequestProperty */  
	                    con.setRequestProperty("Connection", "Keep-Alive");  
	                    con.setRequestProperty("Charset", "UTF-8");  
	                    con.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);  
	                    
	                    
	                    DataOutputStream ds = new DataOutputStream(con.getOutputStream());  
	                    ds.writeBytes(twoHyphens + boundary + end);  
	                    ds.writeBytes("Content-Disposition: form-data; "  
	                                    + "name=\"myFile\";filename=\"" + newName + "\"" + end);  
	                    ds.writeBytes(end);    
	                    
	                    
	                    FileInputStream fStream = new FileInputStream(uploadFile);  
	                    /* 设置每次写入1024bytes */  
	                    int bufferSize = 1024;  
	                    byte[] buffer = new byte[bufferSize];  
	                    int length = -1;  


	                    // The file goes out in chunks of up to 1024 bytes: a 2500-byte file is
	                    // written as 1024, 1024 and 452.
	                    while((length = fStream.read(buffer)) != -1) {  
	                      /* 将资料写入DataOutputStream中 */  
	                      ds.write(buffer, 0, length);  
	                               
	                    }  
	                    ds.writeBytes(end);  
	                    ds.writeBytes(twoHyphens + boundary + twoHyphens + end);  

	                    
	                    
	                   fStream.close();  
	                   ds.flush();  

	                    
	                    
	                   InputStream is = con.getInputStream();  
	                   int ch;  
	                   responseBuffer = new StringBuffer();  
	                   while( ( ch = is.read() ) != -1 ) {  
	                     // Each byte read becomes one char in the buffer.
	                     responseBuffer.append( (char)ch );  
	                   }  
	                   
	                   
	                   
	                   ds.close();  
	                   handler.sendEmptyMessage(TUPIAN);
	                } catch (Exception e) {  
	                	handler.sendEmptyMessage(TUPIANNOTOK);
	                }  
	                }
	        }.start();
	        
	    }
	    String buffer;
		/**
		 * urlPic is read before code is checked, so a reply without a data field throws and
		 * reports failure even when code is "200".
		 */
		protected void jiexitu(String response) {
			try {
				JSONObject jsonObject=new JSONObject(response);
				String code=jsonObject.getString("code");
				urlPic=jsonObject.getString("data");	
				if (code.equals("200")) {
					handler.sendEmptyMessage(TUPIANOK);
				} else {
					handler.sendEmptyMessage(TUPIANNOTOK);
				}	
			} catch (Exception e) {
				e.printStackTrace();	
				handler.sendEmptyMessage(TUPIANNOTOK);
			}
			
		}
	/**
	 * In text mode blank input sends nothing; in image mode urlPic is sent. Both name and content
	 * are stored as JSON-encoded strings, so name a becomes "\"a\"", and String.valueOf turns null
	 * into "null". type goes back to 1 and the input is cleared after either send.
	 */
	private void fasong() {
		if (type == 1) {
			neirong = shuru.getText().toString();
			if (neirong == null || neirong.trim().equals("")) {
				return;
			}
			type = 1;
		} else if (type == 2) {
			neirong = urlPic;
		}
		Yegou yegou = new Yegou();
		yegou.setName(gson.toJson(String.valueOf(name)));
		yegou.setContent(gson.toJson(String.valueOf(neirong)));
		yegou.setType(type);
		// The message is not added to list here; it shows only when onChildAdded delivers it.
		ref.push().setValue(yegou);
		type = 1;
		shuru.setText("");
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the listener stops gengxin from running after the activity is gone.
		ref.removeEventListener(listener);
	}
	int i=0;
	@Override
	public void callback(String name) {
		neirong =shuru.getText().toString();
		shuru.setText(neirong+"@"+name+" ");
	}
	 private CharSequence beforeText;//监听前的文本     
	 /**
	  * Sets istu to 0 when the text before a change was non-empty, and to 1 when it was empty.
	  */
	 private TextWatcher textWatcher = new TextWatcher() {     
	    
	        @Override     
	        public void beforeTextChanged(CharSequence s, int start, int count,    
	                int after) {     
	        	beforeText = s;
	            
	        }     
	    
	        @Override     
	        public void onTextChanged(CharSequence s, int start, int before,    
	                int count) {     
	            
	        }     
	    
	        @Override     
	        public void afterTextChanged(Editable s) {     
	        	if(beforeText.length() >= 1)
	        	{
	        		istu=0;
	        	}
	        	else if(beforeText.length() == 0)
	        	{
	        		istu=1;
	        	}
	        }     
	    
	    }; 
}
