/*
 * Address edit screen, prefilled from the "name" extra. Both the sure button and the right-hand
 * title text return the text under "address" with result code 3 and close. The back icon closes
 * without a result. A text watcher shows a limit message when the text length is exactly 80.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovex.clinic.R;

public class EditAddressActivity extends Activity implements View.OnClickListener{
	
	EditText edit;
	ImageView image_left;
	TextView tv_center, tv_right;
	Button sure;
	private CharSequence temp; // 输入框当前的文本

	/**
	 * Created as a field initializer, so it already exists when onCreate attaches it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			temp = s;
		}

		public void afterTextChanged(Editable s) {
			// Only a length of exactly 80 shows the toast; input beyond it is not blocked here.
			if (temp.length() == 80) {
				Toast.makeText(EditAddressActivity.this, "最多可输入80个字，您已超出输入限制",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editaddress);
		String name=getIntent().getStringExtra("name");
		edit=(EditText)findViewById(R.id.name);
		// Attached before setText, so prefilling an 80-character address shows the message at
		// once.
		edit.addTextChangedListener(textWatcher);
		image_left=(ImageView) findViewById(R.id.image_left);
		tv_center=(TextView)findViewById(R.id.title_text);
		tv_right=(TextView)findViewById(R.id.image_right);
		tv_center.setText("修改地址");
		tv_right.setText("确定");
		edit.setText(name);
		sure= (Button) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		image_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_left:
			EditAddressActivity.this.finish();
			break;
		// Falls through so the button and the title text share one confirm path.
		case R.id.sure:
		case R.id.image_right:
			String name=edit.getText().toString();
			Intent intent=new Intent();
			intent.putExtra("address", name);
			setResult(3, intent);    
			EditAddressActivity.this.finish();  
			break;
		}
		
	}

}
