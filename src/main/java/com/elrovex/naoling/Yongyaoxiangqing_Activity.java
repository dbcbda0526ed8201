/*
 * Screen for creating or editing one medication reminder with up to four daily times, saved to its
 * own SharedPreferences file. The "stype" extra picks the mode: false starts with a single time
 * slot and takes a fresh ID from the shared "sum" list in creatAlarm, while true fills the fields
 * from intent extras and reuses the "ID" extra. The plus button and showTime reveal slots 2–4 in
 * order while pickerStep counts them, and the minus buttons hide slots again. An edit to any
 * watched field shows the save button, which calls changeAlarm and then closes the screen.
 */
package com.elrovex.naoling;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.clinic.R;
import com.elrovex.info.ChenglieInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Yongyaoxiangqing_Activity extends Activity
		implements TextWatcher, View.OnClickListener {

	TextView shiJianTextView1, shiJianTextView2, shiJianTextView3,
			shiJianTextView4, huanZheXingMingEditText, liaoChengTextView,
			kaiShiShiJianTextView;
	Dialog dialog;
	TextView titleTextView;
	ImageView titleRight_zengjianaozhongImageView, titleLeft_fanhui,
			shiJianJiaImageView;
	/**
	 * True when an existing reminder is being edited (fields loaded from extras), false when a new
	 * one is being created.
	 */
	Boolean creatOrLoad;
	/**
	 * Loop index shared with creatAlarm's ID search.
	 */
	int i;
	/**
	 * sum holds the space-separated ID list while creatAlarm rebuilds it; id is the reminder's ID
	 * and also the name of its SharedPreferences file.
	 */
	String sum, id;

	Gson gson;
	ChenglieInfo.Cheng cheng;
	String nicname;
	/**
	 * Intended to track how many time slots are in use (1–4); the plus and minus buttons change
	 * it, and loadInit sets it from the saved "CS" value.
	 */
	Integer pickerStep = 0;
	LinearLayout shijianLinearLayout2, shijianLinearLayout3,
			shijianLinearLayout4, shijianjianImageView2, shijianjianImageView3,
			shijianjianImageView4;
	EditText shiJIanMingChengEditText, beiZhuEditText;
	Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yongyaotixingxiangqing);
		// Setting calendar and nicname before init is required: init reads calendar for the
		// default start date and nicname for the default patient name.
		this.creatOrLoad = getIntent().getBooleanExtra("stype", false);
		GsonBuilder builder = new GsonBuilder();
		calendar=Calendar.getInstance();
		SharedPreferences sharedPreferences=getSharedPreferences("test", Activity.MODE_PRIVATE); 
		nicname=sharedPreferences.getString("nicname", "");
		this.gson = builder.create();
		init(creatOrLoad);// 初始化界面
		// Watchers are attached only after init has filled the fields, so the programmatic setText
		// calls in init and loadInit do not reveal the save button.
		textViewChange();
		titleLeft_fanhui.setOnClickListener(this);// 监听
		shiJianJiaImageView.setOnClickListener(this);
		shijianjianImageView2.setOnClickListener(this);
		shijianjianImageView3.setOnClickListener(this);
		shijianjianImageView4.setOnClickListener(this);
		titleRight_zengjianaozhongImageView.setOnClickListener(this);
		
		
	}

	// 监听
	public void onClick(View view) {
		switch (view.getId()) {
		// 点击删除后退出
		case R.id.image_left:
			finish();
			break;
		// 点击增加后保存并退出
		case R.id.image_right:
			changeAlarm(creatOrLoad);
			finish();
			break;
		case R.id.yongyaotixinjiahao_im:
			// The counter is incremented first and the switch then decides which slot to open; a
			// value outside 1–4 is undone in the default branch.
			pickerStep++;
			switch (pickerStep){
				case 1:			
					
					TimePickerDialog.OnTimeSetListener ncallBack = new TimePickerDialog.OnTimeSetListener() 
					{
						public void onTimeSet(TimePicker view, int hourOfDay,
											  int minute)
						{
							// Minutes and hours are not zero-padded: picking 7:05 writes "7:5".
							shiJianTextView1.setText(String.valueOf(hourOfDay) + ":"
									+ String.valueOf(minute));

						}
					};

					// The picker opens at hour 7, minute 7 in 24-hour mode; slot 1 is always
					// visible, so unlike showTime there is no cancel handler to hide it.
					dialog = new TimePickerDialog(
							this,
							ncallBack,
							7, 7, true) {

					};
					dialog.show();
					
	
					break;
				case 2:
					showTime();
	
					break;
				case 3:
					showTime();
	
					break;
				case 4:
					 showTime();
					 // 第四个时间之后计数不再增加
					 pickerStep--;

					break;
				default :pickerStep--;
				break;
				}
			break;
		case R.id.yongyaotixingjian1_im:
			// Hiding the row is what drops the slot: changeAlarm decides what to save by
			// visibility, so its old text stays but is not saved.
			shijianLinearLayout2.setVisibility(View.GONE);
			pickerStep--;
			break;
		case R.id.yongyaotixingjian2_im:
			shijianLinearLayout3.setVisibility(View.GONE);
			pickerStep--;
			break;
		case R.id.yongyaotixingjian3_im:
			shijianLinearLayout4.setVisibility(View.GONE);
			pickerStep--;
			break;
		}

	}

	/**
	 * Reveals the lowest-numbered hidden slot among 2, 3 and 4 and opens a picker for it, starting
	 * at 12:12, 16:16 or 19:19 respectively. Cancelling the picker hides the slot again. If all
	 * three are already visible, nothing happens.
	 */
	private void showTime()
	{
		if (shijianLinearLayout2.getVisibility() != View.VISIBLE)
		{
			// The row is made visible before a time is chosen, so if the picker is dismissed
			// without a time and without cancelling, the row keeps whatever text it had.
			shijianLinearLayout2.setVisibility(View.VISIBLE);

			TimePickerDialog.OnTimeSetListener ncallBack2 = new TimePickerDialog.OnTimeSetListener() {

				public void onTimeSet(TimePicker view, int hourOfDay,
									  int minute)
				{

					shiJianTextView2.setText(String.valueOf(hourOfDay) + ":"
							+ String.valueOf(minute));

				}
			};

			dialog = new TimePickerDialog(
					this,
					TimePickerDialog.THEME_HOLO_LIGHT, ncallBack2,
					12, 12, true) {

			};
			dialog.show();

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface)
				{
					shijianLinearLayout2.setVisibility(View.GONE);

				}
			});

		} else if (shijianLinearLayout3.getVisibility() != View.VISIBLE) {
			shijianLinearLayout3.setVisibility(View.VISIBLE);

			TimePickerDialog.OnTimeSetListener ncallBack3 = new TimePickerDialog.OnTimeSetListener() {

				public void onTimeSet(TimePicker view, int hourOfDay,
									  int minute)
				{

					shiJianTextView3.setText(String.valueOf(hourOfDay) + ":"
							+ String.valueOf(minute));

				}
			};

			dialog = new TimePickerDialog(
					this,
					TimePickerDialog.THEME_HOLO_LIGHT, ncallBack3,
					16, 16, true)
			{

			};
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface)
				{
					shijianLinearLayout3.setVisibility(View.GONE);

				}
			});

		} else if (shijianLinearLayout4.getVisibility() != View.VISIBLE)
		{
			shijianLinearLayout4.setVisibility(View.VISIBLE);

			TimePickerDialog.OnTimeSetListener ncallBack4 = new TimePickerDialog.OnTimeSetListener() {

				public void onTimeSet(TimePicker view, int hourOfDay,
									  int minute)
				{

					shiJianTextView4.setText(String.valueOf(hourOfDay) + ":"
							+ String.valueOf(minute));

				}
			};

			dialog = new TimePickerDialog(
					this,
					TimePickerDialog.THEME_HOLO_LIGHT, ncallBack4,
					19, 19, true) {

			};
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface)
				{
					shijianLinearLayout4.setVisibility(View.GONE);

				}
			});

		}
	}

	/**
	 * Allocates the lowest unused numeric ID and records it in the "sum" entry of the
	 * "naozhongmulu" preferences, whose value is an ascending, space-separated list. Example: "0 1
	 * 3" reaches the gap between 1 and 3, is rewritten as "0 1 2 3" and returns "2". A gap-free "0
	 * 1 2" gains its length and returns "3". No list yet stores "0". A non-numeric entry makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private String creatAlarm() {
		SharedPreferences sharedPreferences = getSharedPreferences("naozhongmulu", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// 获取ID列表
		sum = sharedPreferences.getString("sum", null);
		if (sum != null) {
			String[] sumStrArray = sum.split(" ");
			// A list that no longer starts at "0" gives "0" first.
			if (!sumStrArray[0].equals("0")) {
				editor.putString("sum", "0 " + sum);
				editor.commit();
				return "0";
			}
			// Rebuilding starts from "0" because the check above has confirmed the first entry is
			// "0".
			sum = "0";
			// 查找空ID
			for (i = 0; i < sumStrArray.length - 1; i++) {
				if (Integer.valueOf(sumStrArray[i + 1])
						- Integer.valueOf(sumStrArray[i]) > 1) {
					int freeId = Integer.valueOf(sumStrArray[i]) + 1;
					sum += " " + String.valueOf(freeId);
					// Copies the rest of the old list after the inserted ID so the stored list
					// stays in ascending order.
					while (i < sumStrArray.length - 1) {
						sum += " " + sumStrArray[i + 1];
						i++;
					}
					editor.putString("sum", sum);
					editor.commit();
					return String.valueOf(freeId);
				} else {
					sum += " " + sumStrArray[i + 1];
				}
			}
			// No gap was found, so the entries form 0…n-1 and the next ID is n, the array length.
			sum += " " + String.valueOf(sumStrArray.length);
			editor.putString("sum", sum);
			editor.commit();
			return String.valueOf(sumStrArray.length);
		} else {
			editor.putString("sum", "0");
			editor.commit();
			return "0";
		}

	}

	/**
	 * Takes the ID of the reminder being edited from the launching intent and keeps it in the id
	 * field.
	 */
	private String loadAlarm() {
		id = getIntent().getStringExtra("ID");
		return id;
	}

	/**
	 * Writes every field to the preferences file named by the reminder ID, allocating a new ID
	 * only in create mode. Slot 1 is always saved. A hidden slot 2–4 is stored as a single space,
	 * which loadInit treats as hidden. "CS" is 4 minus the number of hidden slots: for example,
	 * with only slot 3 hidden it stores "3".
	 */
	private void changeAlarm(Boolean creatOrLoad) {
		if (creatOrLoad)
			id = loadAlarm();
		else
			id = creatAlarm();

		SharedPreferences sharedPreferences = getSharedPreferences(id, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("ID", id);
		editor.putString("XM", huanZheXingMingEditText.getText().toString());
		editor.putString("SJMC", shiJIanMingChengEditText.getText().toString());
		editor.putString("KSSJ", kaiShiShiJianTextView.getText().toString());
		editor.putString("LC", liaoChengTextView.getText().toString());
		editor.putString("BZ", beiZhuEditText.getText().toString());
		pickerStep=4;//初始闹钟的个数为四个

		editor.putString("SJ1", shiJianTextView1.getText().toString());
		if (shijianLinearLayout2.getVisibility() == View.VISIBLE)
		{
			editor.putString("SJ2", shiJianTextView2.getText().toString());
		}else {
			editor.putString("SJ2", " ");
			pickerStep--;
		}
		if (shijianLinearLayout3.getVisibility() == View.VISIBLE)
		{
			editor.putString("SJ3", shiJianTextView3.getText().toString());
		}else {
			editor.putString("SJ3", " ");
			pickerStep--;
		}
		if (shijianLinearLayout4.getVisibility() == View.VISIBLE)
		{
			editor.putString("SJ4", shiJianTextView4.getText().toString());
		}else {
			editor.putString("SJ4", " ");
			pickerStep--;
		}
		editor.putString("CS", String.valueOf(pickerStep));
		editor.commit();
	}
	private void init(Boolean stype) {
		//标题
		titleTextView = (TextView) findViewById(R.id.title_text);
		//事件名称
		shiJIanMingChengEditText = (EditText) findViewById(R.id.yongyaotixingshijianmingcheng);
		//患者姓名
		huanZheXingMingEditText = (TextView) findViewById(R.id.yongyaotixinghuanzhexingmin);
		// With no saved nickname the patient name defaults to "自己".
		if (nicname!=null&&!nicname.equals("")) 
			huanZheXingMingEditText.setText(nicname);
		else
			huanZheXingMingEditText.setText("自己");
		//时间1
		shiJianTextView1 = (TextView) findViewById(R.id.yongyaotixingshijian1);
		shiJianTextView2 = (TextView) findViewById(R.id.yongyaotixingshijian2);
		shiJianTextView3 = (TextView) findViewById(R.id.yongyaotixingshijian3);
		shiJianTextView4 = (TextView) findViewById(R.id.yongyaotixingshijian4);
		//内容
		beiZhuEditText = (EditText) findViewById(R.id.yongyaoxiangqingbeizhuneirong);
		//疗程
		liaoChengTextView = (TextView) findViewById(R.id.yongyaotixingliaocheng);
		//开始时间
		kaiShiShiJianTextView = (TextView) findViewById(R.id.yongyaoxiangqing_kaishishijian);
		// Calendar months are zero-based, hence +1. This default is unpadded, while the date
		// picker and afterTextChanged write yyyy-MM-dd.
		kaiShiShiJianTextView.setText(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
		kaiShiShiJianTextView.setOnClickListener(new View.OnClickListener()
		{
			//监听
			public void onClick(View v)
			{
				//日期界面
				DatePickerDialog datePicker = new DatePickerDialog(Yongyaoxiangqing_Activity.this,
						DatePickerDialog.THEME_HOLO_LIGHT,
						new DatePickerDialog.OnDateSetListener() 
				{
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth)
					{
						// Updating the shared calendar lets afterTextChanged and the next picker
						// opening reuse the chosen date.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						kaiShiShiJianTextView.setText(format.format(calendar
								.getTime()));
					}
				},
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
				

				datePicker.show();

			}
		});
		//时间加
		shiJianJiaImageView = (ImageView) findViewById(R.id.yongyaotixinjiahao_im);
		shijianjianImageView2 = (LinearLayout) findViewById(R.id.yongyaotixingjian1_im);
		shijianjianImageView3 = (LinearLayout) findViewById(R.id.yongyaotixingjian2_im);
		shijianjianImageView4 = (LinearLayout) findViewById(R.id.yongyaotixingjian3_im);
		//增加或保存
		titleRight_zengjianaozhongImageView = (ImageView) findViewById(R.id.image_right);
		//返回或删除
		titleLeft_fanhui = (ImageView) findViewById(R.id.image_left);
		titleRight_zengjianaozhongImageView.setImageResource(R.drawable.yongyaotixingzengjia);
		titleLeft_fanhui.setImageResource(R.drawable.fanhui);
		
		//默认没有编辑不保存
		titleRight_zengjianaozhongImageView.setVisibility(View.GONE);
		
		shijianLinearLayout2 = (LinearLayout) findViewById(R.id.yongyaoxiangqing_shijian2_layout);
		shijianLinearLayout3 = (LinearLayout) findViewById(R.id.yongyaoxiangqing_shijian3_layout);
		shijianLinearLayout4 = (LinearLayout) findViewById(R.id.yongyaoxiangqing_shijian4_layout);
		
		//分别初始化界面
		if (stype)
			loadInit();
		else
			creatInit();
		huanZheXingMingEditText.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Picks a patient from TianjiaActivity under request code 20; onActivityResult
				// applies the answer.
				Intent intent = new Intent(Yongyaoxiangqing_Activity.this,
						TianjiaActivity.class);
				intent.putExtra("yu", 20);
				startActivityForResult(intent, 20);

			}
		});
			
	}
	
	//修改界面
	private void loadInit() {

		// Every extra read here is expected to be present, as saved by changeAlarm. A missing "CS"
		// makes Integer.valueOf throw, and a missing "SJ2"–"SJ4" makes equals throw
		// NullPointerException.
		titleTextView.setText("修改时间");

		huanZheXingMingEditText.setText(getIntent().getStringExtra("XM"));
		shiJIanMingChengEditText.setText( getIntent().getStringExtra("SJMC"));
		kaiShiShiJianTextView.setText( getIntent().getStringExtra("KSSJ"));
		liaoChengTextView.setText(getIntent().getStringExtra("LC"));
		beiZhuEditText.setText(getIntent().getStringExtra("BZ"));

		pickerStep=Integer.valueOf(getIntent().getStringExtra("CS"));
		String shijianString=getIntent().getStringExtra("SJ1");
		shiJianTextView1.setText(shijianString);
		shijianString=getIntent().getStringExtra("SJ2");
		shiJianTextView2.setText(shijianString);
		// A single space is the marker changeAlarm writes for an unused slot.
		if (shijianString.equals(" "))
		{
		shijianLinearLayout2.setVisibility(View.GONE);
		}
        shijianString=getIntent().getStringExtra("SJ3");
		shiJianTextView3.setText(shijianString);
		if (shijianString.equals(" "))
		{
		shijianLinearLayout3.setVisibility(View.GONE);
		}
		shijianString=getIntent().getStringExtra("SJ4");
		shiJianTextView4.setText(shijianString);
		if (shijianString.equals(" "))
		{
		shijianLinearLayout4.setVisibility(View.GONE);
		}

	}
	
	//添加界面
	private void creatInit() {

		titleTextView.setText("添加时间");
		// A new reminder starts with the first time only; a loaded one hides just its unused slots.
		shijianLinearLayout2.setVisibility(View.GONE);
		shijianLinearLayout3.setVisibility(View.GONE);
		shijianLinearLayout4.setVisibility(View.GONE);
		

	}
	//为个文本框设置监听
	private void textViewChange() {
		// Each registered field reports to afterTextChanged, so editing any of them can reveal the
		// save button.
		shiJIanMingChengEditText.addTextChangedListener(this);
		huanZheXingMingEditText.addTextChangedListener(this);
		shiJianTextView1.addTextChangedListener(this);
		beiZhuEditText.addTextChangedListener(this);
		liaoChengTextView.addTextChangedListener(this);
		shiJianTextView1.addTextChangedListener(this);
		shiJianTextView2.addTextChangedListener(this);
		shiJianTextView3.addTextChangedListener(this);
		shiJianTextView4.addTextChangedListener(this);

	}

	/**
	 * Runs only on the first change after the button is hidden. For a new reminder it also writes
	 * the start date as yyyy-MM-dd: the picked date, else today. A loaded date is kept.
	 */
	public void afterTextChanged(Editable s) {
		//文本框更新后触发的方法
			if (titleRight_zengjianaozhongImageView.getVisibility() != View.VISIBLE) {
				//显示保存按钮
				titleRight_zengjianaozhongImageView.setVisibility(View.VISIBLE);
				//显示当前时间 以便于起始时间的填写
				if (!creatOrLoad)
					kaiShiShiJianTextView.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
			}
	}

	/**
	 * Unused; required by TextWatcher.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}

	/**
	 * Any non-null result is treated as a patient choice, whatever the request or result code. It
	 * must carry a "cheng" JSON string: when that extra is absent, Gson returns null and getName
	 * throws. Setting the name also triggers the watcher, which reveals the save button.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null)
		{
			
			cheng = gson.fromJson(data.getStringExtra("cheng"), ChenglieInfo.Cheng.class);
			huanZheXingMingEditText.setText(cheng.getName());
		}
		
	}

}
