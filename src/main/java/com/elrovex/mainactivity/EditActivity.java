/*
 * Nickname edit screen, prefilled from the "name" extra. The confirm text returns the edited text
 * under "data" with result code 2 and closes; the back icon closes without a result. A text
 * watcher shows a limit message when the text length is exactly 12.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovex.clinic.R;

public class EditActivity extends Activity implements View.OnClickListener{
	
	EditText edit;
	ImageView image_left;
	TextView tv_center,tv_right;	
	private CharSequence temp; // 输入框当前的文本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bianji);
		String name=getIntent().getStringExtra("name");
		edit=(EditText)findViewById(R.id.name);
		// The watcher is attached before setText, so prefilling a 12-character name also shows the
		// message.
		edit.addTextChangedListener(textWatcher);
		image_left=(ImageView) findViewById(R.id.image_left);
		tv_center=(TextView)findViewById(R.id.title_text);
		// The right-hand title control is a TextView used as the confirm button.
		tv_right=(TextView)findViewById(R.id.image_right);
		tv_center.setText("修改昵称");
		tv_right.setText("确定");
		edit.setText(name);
		image_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_left:
			EditActivity.this.finish();
			break;
		case R.id.image_right:
			String name=edit.getText().toString();
			Intent intent=new Intent();
			intent.putExtra("data", name);
			setResult(2, intent);    
			EditActivity.this.finish();  
			break;
		}
		
	}
	
  private TextWatcher textWatcher = new TextWatcher() {  
		  
        public void beforeTextChanged(CharSequence s,int start,int count,int after) {   
        }   
  
        public void onTextChanged(CharSequence s, int start, int before,   
                int count) {   
            // Keeps the latest text so afterTextChanged can check its length.
            temp = s;   
        }   
        public void afterTextChanged(Editable s) {   
                // Only a length of exactly 12 shows the toast; other lengths, longer ones
                // included, show nothing, and typing is not cut off here.
                if(temp.length()==12){
                    Toast.makeText(EditActivity.this,  
                            "最多可输入12个字，您已超出输入限制",  
                            Toast.LENGTH_SHORT).show();
                }
      
        }   
    };  

}
