/*
 * Shows a rating form for one visit record passed as JSON in the intent, loads the doctor's judge
 * items from the server on a background thread, and sends the user's answers back. jiazai fetches
 * the items, and the handler, on the main thread, passes the reply to jiexi. jiexi splits the
 * items by type into two list views and three fixed rows, then shengcheng builds clickable sign
 * tags in the flow layout. Answers collect in shared fields from several places, and fasong merges
 * them into two JSON strings and posts them with the typed text. A positive "data" reply closes
 * the screen, and a network failure shows the wifi panel, whose reload button calls jiazai again.
 */
package com.elrovex.activity.jiuzhen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.adapter.PingjiazhongAdapter;
import com.elrovex.adapter.PingjiazhongAdapter.huidiao;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.JiuzhenInfo;
import com.elrovex.info.PingLuFa;
import com.elrovex.info.Pingfa;
import com.elrovex.info.PinglunInfo;
import com.elrovex.info.YishengPingInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.FlowLayout;
import com.elrovex.view.WaitingDialog;
import com.elrovex.view.ZuheView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 评价界面
public class PingjiaActivity extends Activity implements OnClickListener,
		huidiao, OnSeekBarChangeListener {
	/**
	 * Filled by jiexi, with the type 0 items in yiping and the type 1 items in zhenping.
	 */
	ListView yiping, zhenping; // 医生评价，及诊疗评价

	ImageLoader imageLoader;
	/**
	 * onProgressChanged snaps both bars to multiples of 10, from 0 to 60.
	 */
	SeekBar kanzhenBar, houzhenBar; // 看诊，后诊时间
	RatingBar ratzonghe; // 综合评价
	TextView kanzhenText, houzhenText, tzong; // 看诊、后诊时间及综合评分
	FlowLayout mFlowLayout;
	EditText edd;
	/**
	 * Sent to the handler when a request throws or when the load reply's code is not "200". The
	 * handler then dismisses the dialog and shows the wifi panel.
	 */
	private static final int EXCEPYION = 181;
	/**
	 * Shown by the EXCEPYION message and hidden by every other message the handler acts on. Its
	 * two text views, shezhi and rjia, are routed to onClick.
	 */
	RelativeLayout wifi;
	TextView shezhi, rjia;
	TextView name, cname, shi, pingok; // 医生名字
	/**
	 * jiexi hides each row when the server sends no item of type 3, 4 or 2 respectively.
	 */
	RelativeLayout kanzhenRow, houzhenRow, zongheRow;
	WaitingDialog selectDialog;
	/**
	 * One flag per shown tag, indexed by the position encoded in the tag's view tag. shengcheng
	 * replaces the whole list, so earlier picks are dropped on each rebuild.
	 */
	List<Boolean> ischeck;
	Bitmap bitmap;
	ImageView i1, i2, i3, i4, i5, i6;
	TextView b1, b2, b3, b4, b5, b6;
	ImageView[] img = new ImageView[6];
	TextView[] text = new TextView[6];
	ImageView iv_left, iv_right;   //头部返回键
	TextView tv_center,zidingyi;    //head
	ImageView image_tu;   //上诊的图片
	/**
	 * Minutes, set only by onProgressChanged, to one of 0, 10, 20 and so on up to 60. The field
	 * starts at 0 if the bar is never moved.
	 */
	int kanzhenshi; // 看诊时间
	int houzhenshi; // 后续支持时间
	/**
	 * The rating bar's float value truncated to an int, so 3.5 stars is stored as 3.
	 */
	int zongheping; // 综合评价
    /**
     * Parsed in onCreate from the "json" extra. It supplies the ids for both requests and the
     * header text.
     */
    JiuzhenInfo.Jilu jilu;
    /**
     * jiazai's thread stores the load reply in result before it messages the handler, which then
     * reads it. sendResult holds the post reply, and onStart fills userId.
     */
    String result,result1,sendResult,userId;
    Gson gson;
    /**
     * Split by type in jiexi. For the last three lists, fasong uses only the first element's id,
     * and their sizes decide row visibility.
     */
    List<YishengPingInfo.Yishengping.BaseJudgeDTO> yipingList,zhenpingList,zonghe,kanzhen,houzhen;
    /**
     * Serialized as doctorSign1. shengcheng replaces it on every rebuild.
     */
    Pingfa pingfa;
    PinglunInfo.Pinglun pinglun;
    /**
     * A single instance serves two roles. It is the outer object for creating BaseJudge inner
     * objects, and it is the body serialized as baseJudge1. fasong overwrites its judge list on
     * each send.
     */
    PingLuFa pinglufa = new PingLuFa();
    /**
     * Scratch flag for callback, which sets it to false on a match and resets it to true before
     * returning.
     */
    boolean has = true;
    /**
     * Sign entries from the load reply. A null list is replaced by an empty one, and the ZHUCETOK
     * message appends to it.
     */
    List<PinglunInfo.Pinglun.DoctorAndSignDTO> listdto;
    List<Pingfa.DoctorAndSign> selectedSigns;
    String zidingyibiao;

    /**
     * ZHUCEOK means the load succeeded, ZHUCENOTOK means the post succeeded, and ZHUCETOK appends
     * a sign built from zidingyibiao and zidingyiId, then rebuilds the tags.
     */
    static final int ZHUCEOK = 111;
    static final int ZHUCENOTOK = 112;
    static final int ZHUCETOK= 113;
    /**
     * Answers from the list rows, kept by callback at one entry per item id. fasong copies this
     * list before adding the fixed-row scores, so it never holds those.
     */
    List<PingLuFa.BaseJudge> judge=new ArrayList<PingLuFa.BaseJudge>();//评价lu 发封装
    /**
     * Warns only when the text is exactly 200 characters long. Text longer than that is refused by
     * the send button instead.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Stored here so afterTextChanged, which runs after this method, can read the length.
            currentText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (currentText.length() == 200) {
                Toast.makeText(PingjiaActivity.this,
                        "最多可输入200个字，您已超出输入限制", Toast.LENGTH_SHORT).show();

            }
        }
    };
    private CharSequence currentText;

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there. The background threads in jiazai and fasong talk to the UI only through these
     * message codes.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case EXCEPYION:// 断网了
                    // The dialog is dismissed first so the wifi panel behind it can be reached.
                    selectDialog.dismiss();
                    wifi.setVisibility(View.VISIBLE);
                    break;
                case ZHUCENOTOK:
                    wifi.setVisibility(View.GONE);
                    Toast.makeText(PingjiaActivity.this,"评价成功",Toast.LENGTH_SHORT).show();
                    PingjiaActivity.this.finish();

                    break;
                case ZHUCETOK:
                    wifi.setVisibility(View.GONE);
                    PinglunInfo info = new PinglunInfo();


                    // Pinglun and DoctorAndSignDTO are inner classes, so throwaway outer instances
                    // are needed to create the new sign entry.
                    PinglunInfo.Pinglun outer = info.new Pinglun();

                    PinglunInfo.Pinglun.DoctorAndSignDTO sign = outer.new DoctorAndSignDTO();
                    sign.setSignName(zidingyibiao);
                    sign.setSignId(zidingyiId);
                    listdto.add(sign);
                    // Clearing the old views first keeps shengcheng from adding a second copy of
                    // every tag. The rebuild also clears the current selection.
                    mFlowLayout
                            .removeAllViews();
                    shengcheng();
                    break;
                case ZHUCEOK:
                    wifi.setVisibility(View.GONE);
                    jiexi(result);
                    // Dismissed only after jiexi has built the lists and tags.
                    selectDialog.dismiss();
                    break;

                default:
                    break;
            }

        };
    };
    int zidingyiId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. gson must exist before the extra is parsed, jilu must be set before
        // initview reads it, and the dialog is shown before jiazai so the handler can dismiss it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypingjia);
        GsonBuilder builder = new GsonBuilder();
        gson=builder.create();
        wifi=(RelativeLayout) this.findViewById(R.id.relatwifi);
        shezhi=(TextView) this.findViewById(R.id.shezhi);
        rjia=(TextView) this.findViewById(R.id.jiazai);
        shezhi.setOnClickListener(this);
        rjia.setOnClickListener(this);
        Intent intent = getIntent();
       String json= intent.getStringExtra("json");
        jilu= gson.fromJson(json, JiuzhenInfo.Jilu.class);

        imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
                new BitmapCache());
        image_tu = (ImageView) findViewById(R.id.image_tu);
        if (jilu.getPicPhoto() != null) {
            // Uses the last path segment as the cache file name, so a path like x/y/z.png gives
            // z.png.
            String [] paths=jilu.getPicPhoto().split("\\/");
            String name=paths[paths.length-1];
            // A disk copy is used when present. Otherwise SaveImage.save is asked to store the
            // image under that name, and Volley loads it now, showing the placeholder both while
            // loading and on error.
            if(SaveImage.fileIsExists(name)){
                bitmap=SaveImage.getDiskBitmap(name);
                image_tu.setImageBitmap(bitmap);
            }else{
                SaveImage.save(UrlCommon.BASEURL+jilu.getPicPhoto(),name);
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                        image_tu, R.drawable.morentupian,
                        R.drawable.morentupian);
                imageLoader.get(UrlCommon.BASEURL + jilu.getPicPhoto(), listener);
            }

        } else {
            image_tu.setImageResource(R.drawable.morentupian);
        }

        iv_left = (ImageView) findViewById(R.id.image_left);
        iv_right = (ImageView) findViewById(R.id.image_right);
        tv_center = (TextView) findViewById(R.id.title_text);

        iv_left.setImageResource(R.drawable.fanhui);
        iv_right.setVisibility(View.GONE);
        iv_left.setOnClickListener(PingjiaActivity.this);
        tv_center.setText("我的评价");
        kanzhenRow=(RelativeLayout) this.findViewById(R.id.linear1);
        houzhenRow=(RelativeLayout) this.findViewById(R.id.linear2);
        zongheRow=(RelativeLayout) this.findViewById(R.id.linear3);
        mFlowLayout=(FlowLayout) this.findViewById(R.id.flowlayout);
        yiping=(ListView) this.findViewById(R.id.listview_yiping);
        zhenping=(ListView) this.findViewById(R.id.listview_zhenping);

        kanzhenBar = (SeekBar) findViewById(R.id.RatingBar5);
        houzhenBar = (SeekBar) findViewById(R.id.RatingBar8);
        ratzonghe = (RatingBar) findViewById(R.id.ratingBar1);
        kanzhenText = (TextView) findViewById(R.id.text_5);
        houzhenText = (TextView) findViewById(R.id.text_8);
        tzong = (TextView) findViewById(R.id.text_1);

        kanzhenBar.setOnSeekBarChangeListener(this);
        houzhenBar.setOnSeekBarChangeListener(this);
        ratzonghe.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                tzong.setText(rating + "分");
                zongheping = (int) rating;
            }
        });
        // Cannot be dismissed by an outside touch. The handler closes it once loading ends.
        selectDialog = new WaitingDialog(PingjiaActivity.this, R.style.dialog);
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = selectDialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        // Sizes the dialog window to the full display so it covers the form while data loads.
        p.height = d.getHeight(); // 高度设置为屏幕高度
        p.width = d.getWidth(); // 宽度设置为屏幕宽度

        selectDialog.getWindow().setAttributes(p);

        initview();
        jiazai();
    }
    /**
     * Resets every list, parses the reply and sorts each judge item by type from 0 to 4. Items of
     * any other type are ignored. For example, items typed 0, 0 and 3 give two rows in yiping and
     * leave only kanzhenRow visible.
     */
    protected void jiexi(String json) {
        yipingList = new ArrayList<YishengPingInfo.Yishengping.BaseJudgeDTO>();
        zhenpingList = new ArrayList<YishengPingInfo.Yishengping.BaseJudgeDTO>();
        zonghe=new ArrayList<YishengPingInfo.Yishengping.BaseJudgeDTO>();
        kanzhen = new ArrayList<YishengPingInfo.Yishengping.BaseJudgeDTO>();
        houzhen = new ArrayList<YishengPingInfo.Yishengping.BaseJudgeDTO>();

     PinglunInfo info= gson.fromJson(json,PinglunInfo.class);
        pinglun=info.getData();
       for(int i=0;i<pinglun.getBaseJudge().size();i++) {
          if(pinglun.getBaseJudge().get(i).getType()==0) {
              yipingList.add(pinglun.getBaseJudge().get(i));
          }else if(pinglun.getBaseJudge().get(i).getType()==1) {
              zhenpingList.add(pinglun.getBaseJudge().get(i));
          }else if(pinglun.getBaseJudge().get(i).getType()==2) {
              zonghe.add(pinglun.getBaseJudge().get(i));
          }else if(pinglun.getBaseJudge().get(i).getType()==3) {
              kanzhen.add(pinglun.getBaseJudge().get(i));
          }else if(pinglun.getBaseJudge().get(i).getType()==4) {
              houzhen.add(pinglun.getBaseJudge().get(i));
          }
       }

        PingjiazhongAdapter yipingAdapter = new PingjiazhongAdapter(this,yipingList);
        yiping.setAdapter(yipingAdapter);
        ResolveConflict.setListViewHeightBasedOnChildren(yiping);
        // Registers this activity with each adapter as its huidiao, so row ratings reach callback
        // and fill judge.
        yipingAdapter.onhuidiao(this);

        PingjiazhongAdapter zhenpingAdapter = new PingjiazhongAdapter(this,zhenpingList);
        zhenping.setAdapter(zhenpingAdapter);
        ResolveConflict.setListViewHeightBasedOnChildren(zhenping);
        zhenpingAdapter.onhuidiao(PingjiaActivity.this);
        if(kanzhen.size()==0){
            kanzhenRow.setVisibility(View.GONE);
        }else{
            kanzhenRow.setVisibility(View.VISIBLE);
        }
        if(houzhen.size()==0){
            houzhenRow.setVisibility(View.GONE);
        }else{
            houzhenRow.setVisibility(View.VISIBLE);
        }
        if(zonghe.size()==0){
            zongheRow.setVisibility(View.GONE);
        }else{
            zongheRow.setVisibility(View.VISIBLE);
        }

        listdto= pinglun.getDoctorSign();
        // A missing sign list becomes empty so shengcheng can loop over it.
        if(listdto==null){
            listdto=new ArrayList<PinglunInfo.Pinglun.DoctorAndSignDTO>();
        }
       shengcheng();

    }

    /**
     * Builds one ZuheView per sign entry with a non-zero userId, tagged "signId-position". For
     * example, userIds 5, 0 and 7 give two tags at positions 0 and 1. It also resets ischeck,
     * selectedSigns and pingfa.
     */
    public void shengcheng() {
        ViewGroup.MarginLayoutParams tagMargins;
        tagMargins = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels. One params object is shared by every tag added in this call.
        tagMargins.leftMargin = 20;
        tagMargins.rightMargin = 1;
        tagMargins.topMargin = 5;
        tagMargins.bottomMargin = 5;
        pingfa=new Pingfa();
        List<PinglunInfo.Pinglun.DoctorAndSignDTO> shownDto;
        shownDto=new ArrayList<PinglunInfo.Pinglun.DoctorAndSignDTO>();
        // Entries whose userId is 0 get no tag, so positions in the tags follow shownDto only.
        for(int i=0;i<listdto.size();i++) {
            if (listdto.get(i).getUserId() != 0) {
                shownDto.add(listdto.get(i));
            }
        }
        ischeck=new ArrayList<Boolean>();
        selectedSigns=new ArrayList<Pingfa.DoctorAndSign>();
        for (int i = 0; i < shownDto.size(); i++) {
            ischeck.add(false);
            ZuheView textView = new ZuheView(PingjiaActivity.this);
            textView.setText(shownDto.get(i).getSignName());
            // 标签格式：signId-位置
            textView.setTag(shownDto.get(i).getSignId()+"-"+i);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The inner text view whose colour marks the tag as selected or not.
                    TextView nameView=(TextView) v.findViewById(R.id.name);
                    Pingfa.DoctorAndSign sign=pingfa.new DoctorAndSign();
                    // A tag of "12-3" gives signId 12 and position 3, the index into ischeck.
                    String[] parts=((String)v.getTag()).split("-");
                    int position=Integer.valueOf(parts[1]);
                    int signId=Integer.valueOf(parts[0]);
                    if (ischeck.get(position)) {
                        // Removing and re-adding at the same index flips the flag while keeping
                        // the list size and order.
                        ischeck.remove(position);
                        ischeck.add(position, false);
                        nameView.setTextColor(Color.parseColor("#D18941"));
                        // Takes every entry with this sign id out of selectedSigns, so an
                        // unselected tag is not sent.
                        for(int i=0;i<selectedSigns.size();i++){
                            if(selectedSigns.get(i).getSignId()==signId){
                                selectedSigns.remove(i);
                            }
                        }

                    } else{

                        // The new sign object is used only in this branch.
                        sign.setSignId(signId);
                        ischeck.remove(position);
                        ischeck.add(position, true);
                        selectedSigns.add(sign);
                        nameView.setTextColor(Color.parseColor("#ff6500"));
                    }
                    // pingfa holds only the tags picked since the last shengcheng call, because
                    // shengcheng replaces pingfa and selectedSigns with new objects.
                    pingfa.setDoctorSign(selectedSigns);
                }

            });
            mFlowLayout.addView(textView, tagMargins);
        }
    }
    /**
     * Fills the header from jilu and wires the send button.
     */
    private void initview() {
        edd=(EditText) this.findViewById(R.id.edd);
        edd.addTextChangedListener(textWatcher);
        name = (TextView) this.findViewById(R.id.textView2);
        cname = (TextView) this.findViewById(R.id.textView1);
        shi = (TextView) this.findViewById(R.id.shi);
        name.setText(jilu.getDoctorName());
        cname.setText(jilu.getClinicName());
        shi.setText("服务时间："+jilu.getVisitDate());
        pingok = (TextView) this.findViewById(R.id.fasong);
        pingok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String neirong=edd.getText().toString();
                // Length is counted in chars: 9 is refused, while 10 through 200 inclusive pass to
                // fasong.
                if(neirong.length()<10||neirong.length()>200){
                    Toast.makeText(PingjiaActivity.this, "最少10汉字，最多200字", Toast.LENGTH_SHORT).show();
                }else{
                    fasong();
                }

            }
        });
    }

    /**
     * Adds the overall, visit-time and follow-up-time scores to a copy of the judge list that
     * callback fills from the list rows, so a second send adds them only once. It then sends
     * everything together with the selected tags.
     */
    protected void fasong() {
        List<PingLuFa.BaseJudge> judge = new ArrayList<PingLuFa.BaseJudge>(this.judge);
        if(zonghe.size()!=0) {
            // When an overall item exists, a zero rating stops the send before anything is built
            // or posted.
            if(ratzonghe.getRating()==0){
                Toast.makeText(PingjiaActivity.this, "综合评价请打分", Toast.LENGTH_SHORT).show();
                return;
            }
            PingLuFa.BaseJudge bjudge=pinglufa.new BaseJudge();
            bjudge.setId(zonghe.get(0).getId());
            bjudge.setJudgeValue(zongheping);
           judge.add(bjudge);
        }
        if(kanzhen.size()!=0){
            PingLuFa.BaseJudge bjudge=pinglufa.new BaseJudge();
            bjudge.setId(kanzhen.get(0).getId());
            bjudge.setJudgeValue(this.kanzhenshi);
            judge.add(bjudge);
        }
        if(houzhen.size()!=0){
            PingLuFa.BaseJudge bjudge=pinglufa.new BaseJudge();
            bjudge.setId(houzhen.get(0).getId());
            bjudge.setJudgeValue(this.houzhenshi);
            judge.add(bjudge);
        }
       pinglufa.setBaseJudge(judge);
       // Both bodies are serialized here, on the calling thread, so the worker thread only sends
       // fixed strings.
       String baseJudgeJson= gson.toJson(pinglufa);
        String doctorSignJson= gson.toJson(pingfa);

        new Thread() {
            public void run() {
                super.run();
                String neiString=edd.getText().toString();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // The ids sent all come from jilu, and contents is read again from the edit text
                // inside the thread.
                nvps.add(new BasicNameValuePair("dcId",String.valueOf(jilu.getId())));
                nvps.add(new BasicNameValuePair("doctorId", String.valueOf(jilu.getDoctorId())));
                nvps.add(new BasicNameValuePair("contents",neiString));
                nvps.add(new BasicNameValuePair("userId", String.valueOf(jilu.getUserId())));
                nvps.add(new BasicNameValuePair("baseJudge1",baseJudgeJson));
                nvps.add(new BasicNameValuePair("doctorSign1",doctorSignJson));
                try {
                    sendResult = HttpRequest.httprequest(UrlCommon.FAPINGJIA,nvps);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The handler shows the wifi panel, and the reply check below still runs.
                    handler.sendEmptyMessage(EXCEPYION);
                }
                try {
                    JSONObject jb=new JSONObject(sendResult);
                    int data=jb.getInt("data");
                    // Only a positive data value closes the screen. A zero or a reply without data
                    // leaves the form open with no message.
                    if(data>0) {
                        handler.sendEmptyMessage(ZHUCENOTOK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_left:
                this.finish();

                break;

            case R.id.shezhi:
                HttpRequest.intentwifi(PingjiaActivity.this);
                break;
            case R.id.jiazai:
                selectDialog.show();
                jiazai();
                break;

            default:
                break;
        }
    }

    /**
     * Posts the doctor's id. A code of "200" sends ZHUCEOK, and any other code or a parse error
     * sends EXCEPYION.
     */
    private void jiazai() {
        new Thread() {
            public void run() {
                super.run();

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("doctorId",String.valueOf(jilu.getDoctorId())));

                try {
                    result = HttpRequest.httprequest(UrlCommon.PINGJIA,nvps);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    // Returning here keeps a failed request from also reaching the parsing step.
                    return;
                }
                try {
                    JSONObject jb=new JSONObject(result);
                    String code=jb.getString("code");
                    if(code.equals("200"))
                        handler.sendEmptyMessage(ZHUCEOK);
                    else
                        handler.sendEmptyMessage(EXCEPYION);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                }
            };
        }.start();
    }

    @Override
    public void callback(int id, int rat) {
        if (judge.size() == 0) {
            PingLuFa.BaseJudge base=pinglufa.new BaseJudge();
            base.setId(id);
            base.setJudgeValue(rat);
            judge.add(base);
        }

        for (int i = 0; i < judge.size(); i++) {
            if (id == judge.get(i).getId()) {
                judge.get(i).setJudgeValue(rat);
                has= false;
                break;
            }

        }
        if (has) {
            PingLuFa.BaseJudge base=pinglufa.new BaseJudge();
            base.setId(id);
            base.setJudgeValue(rat);
            judge.add(base);
        }
        has = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // Rounds progress up to the next multiple of 10 and writes the minutes to text and field,
        // so 23 becomes 30. The nested setProgress lands in the same band with the same value, so
        // it ends there. Values above 60 match no branch and change nothing.
        switch (seekBar.getId()) {
            case R.id.RatingBar5:
                if (progress == 0) {
                    kanzhenText.setText("0分钟");
                    seekBar.setProgress(0);
                    kanzhenshi = 0;

                } else if (progress > 0 && progress <= 10) {
                    kanzhenText.setText("10分钟");
                    seekBar.setProgress(10);
                    kanzhenshi = 10;
                } else if (progress > 10 && progress <= 20) {
                    kanzhenText.setText("20分钟");
                    seekBar.setProgress(20);
                    kanzhenshi = 20;
                } else if (progress > 20 && progress <= 30) {
                    kanzhenText.setText("30分钟");
                    seekBar.setProgress(30);
                    kanzhenshi = 30;
                } else if (progress > 30 && progress <= 40) {
                    kanzhenText.setText("40分钟");
                    seekBar.setProgress(40);
                    kanzhenshi = 40;
                } else if (progress > 40 && progress <= 50) {
                    kanzhenText.setText("50分钟");
                    seekBar.setProgress(50);
                    kanzhenshi = 50;
                } else if (progress > 50 && progress <= 60) {
                    kanzhenText.setText("60分钟");
                    seekBar.setProgress(60);
                    kanzhenshi = 60;
                }
                break;

            case R.id.RatingBar8:
                // Same banding as above, for the follow-up bar and houzhenshi.
                if (progress == 0) {
                    houzhenText.setText("0分钟");
                    seekBar.setProgress(0);
                    houzhenshi = 0;

                } else if (progress > 0 && progress <= 10) {
                    houzhenText.setText("10分钟");
                    seekBar.setProgress(10);
                    houzhenshi = 10;
                } else if (progress > 10 && progress <= 20) {
                    houzhenText.setText("20分钟");
                    seekBar.setProgress(20);
                    houzhenshi = 20;
                } else if (progress > 20 && progress <= 30) {
                    houzhenText.setText("30分钟");
                    seekBar.setProgress(30);
                    houzhenshi = 30;
                } else if (progress > 30 && progress <= 40) {
                    houzhenText.setText("40分钟");
                    seekBar.setProgress(40);
                    houzhenshi = 40;
                } else if (progress > 40 && progress <= 50) {
                    houzhenText.setText("50分钟");
                    seekBar.setProgress(50);
                    houzhenshi = 50;
                } else if (progress > 50 && progress <= 60) {
                    houzhenText.setText("60分钟");
                    seekBar.setProgress(60);
                    houzhenshi = 60;
                }
                break;

            default:
                break;
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    protected void zidingyishengcheng() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the stored "id" on every start, with an empty string when none is saved.
        SharedPreferences preferences = getSharedPreferences("test", Context.MODE_PRIVATE);// 私有数据
        userId = preferences.getString("id", "");
    }



}
