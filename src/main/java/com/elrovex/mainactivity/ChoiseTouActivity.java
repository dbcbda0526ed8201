/*
 * Avatar picker screen. It parses the JSON in the "result" extra with Gson into TouxiangInfo and
 * shows its data list in a grid through TouxiangAdapter. Tapping a cell returns result code 1 with
 * the cell's tag as "id" and its position as "num", then closes. The back icon closes without
 * setting a result.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.TouxiangAdapter;
import com.elrovex.clinic.R;
import com.elrovex.info.TouxiangInfo;

import java.util.ArrayList;
import java.util.List;

public class ChoiseTouActivity extends Activity implements View.OnClickListener{

	GridView gridView;
	List<TouxiangInfo.Touxiang> list=new ArrayList<TouxiangInfo.Touxiang>();
	ImageView iv_left,iv_right;
	TextView tv_title;
	Gson gson;
	GsonBuilder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touxiang);
		String result=getIntent().getStringExtra("result");
		
		builder=new GsonBuilder();
		gson=builder.create();
		// Without the extra, the list stays the empty ArrayList and the grid shows nothing.
		if(result!=null){
			TouxiangInfo touxiangInfo=gson.fromJson(result, TouxiangInfo.class);
			list=touxiangInfo.getData();
		}
		gridView=(GridView)findViewById(R.id.gridView);
		iv_left=(ImageView) findViewById(R.id.image_left);
		iv_right=(ImageView) findViewById(R.id.image_right);
		tv_title=(TextView)findViewById(R.id.title_text);
		tv_title.setText("选择头像");
		iv_left.setImageResource(R.drawable.fanhui);
		iv_left.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		
		TouxiangAdapter adapter=new TouxiangAdapter(this, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				 // Each cell view must carry an Integer tag; any other tag fails the cast, and a
				 // missing one fails the unboxing.
				 int id=(Integer) view.getTag();
				 Intent intent=new Intent();
				 intent.putExtra("id", id);
				 intent.putExtra("num", position);
				 // Code 1 is how the calling activity tells this result apart in onActivityResult.
				 ChoiseTouActivity.this.setResult(1, intent);    
				 ChoiseTouActivity.this.finish();    
				
			}
		});
	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_left:
			ChoiseTouActivity.this.finish();
			break;
		}
		
	}

}
