package com.elrovex.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.example.jpushdemo.ExampleApplication;
import com.example.jpushdemo.ExampleUtil;
import com.example.searchactivity.SousuoActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.zhaoyisheng.FinddoctorActivity;
import com.elrovex.activity.zhaozhensuo.FindClinicActivity;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.adapter.HomeAdapter;
import com.elrovex.clinic.R;
import com.elrovex.common.ResolveConflict;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Biaoqian;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.info.KeLeisInfo;
import com.elrovex.info.LunbosInfo;
import com.elrovex.info.UsersInfo;
import com.elrovex.view.BadgeView;
import com.elrovex.view.SlideShowView;
import com.elrovex.view.WaitingDialog;
import com.elrovex.wenyisheng.AskDoctorActivity;
import com.elrovex.yizhen.YizhenXiangActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener {
    Gson gson;
    String aString;
    String addres;
    String bString;
    private TextView biaoqian1;
    private TextView biaoqian2;
    private TextView biaoqian3;
    private ImageView imageView1, imageView2;
    int islogin;
    private ListView listView;
    private TextView textView;
    RelativeLayout wifi;
    List<KeLeisInfo.Keilei> listke;
    private RelativeLayout rzhaoyisheng;
    private RelativeLayout rzhaozhensuo;
    private RelativeLayout rwenyisheng;
    private RelativeLayout relat_more;
    private RelativeLayout sousuo;
    List<Doctorsinfo.DoctorInfo> list1;
    List<Biaoqian.Biao> list;
    String result, loginResponse, result1, resultuser, resultlun;
    private ArrayList<ImageView> dots;
    SlideShowView ads;
    List<LunbosInfo.Lunbo> listlun;
    private static Boolean isQuit = false;
    TextView shezhi, rjia;
    int userId;
    static final int ZHUCEOK = 111;
    static final int ZHUCENOTOK = 112;
    static final int GUNDONG = 113;
    static final int OK = 114;
    static final int ZHUCEOKK = 115;
    int fz, xt, yy, fs, pj, max;
    private static final int EXCEPYION = 181;
    BadgeView badge;
    Context context;
    String address = "河北省-石家庄市-裕华区-0-0";
    private LocationClient mLocationClient;
    MyLocationListener mLocationListener;
    MapStatusUpdate msu;
    private BDLocationListener mBdLocationListener;
    private BaiduMap mBaiduMap;
    LatLng latLng;

    static final int ZHUCEOKKK = 117;
    static final int ZHUCENOTOKK = 119;
    private static final int ZHUCENTOK = 180;
    boolean is;
    String resultleibie;
    ScrollView scrollView;
    private int oldPosition = 0;

    private int currentItem = 0;

    List<View> views = new ArrayList<View>();
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case ZHUCEOK:

                    isOver[2] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    wifi.setVisibility(View.GONE);
                    jiexi(result, 0);

                    break;
                case ZHUCENOTOK:
                    isOver[1] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    wifi.setVisibility(View.GONE);
                    jiexi(result1, 1);

                    break;
                case OK:
                    isOver[0] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    wifi.setVisibility(View.GONE);
                    jiexi(resultlun);

                    break;
                case ZHUCEOKK:
                    wifi.setVisibility(View.GONE);
                    SharedPreferences mySharedPreferences3 = getSharedPreferences(
                            "test", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor3 = mySharedPreferences3
                            .edit();
                    editor3.putString("id", String.valueOf(userId));
                    editor3.commit();
                    jiazaiuser();

                    break;
                case ZHUCEOKKK:
                    wifi.setVisibility(View.GONE);
                    UsersInfo o = gson.fromJson(resultuser, UsersInfo.class);
                    UsersInfo.Userinfo userInfo = o.getData();
                    SharedPreferences mySharedPreferences2 = getSharedPreferences(
                            "test", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = mySharedPreferences2
                            .edit();
                    editor2.putString("nicname", userInfo.getNickName());
                    editor2.putString("bir", userInfo.getBirthDay());
                    String xing = null;
                    if (userInfo.getGender() == 0) {
                        xing = "男";
                    } else if (userInfo.getGender() == 1) {
                        xing = "女";
                    }

                    editor2.putString("gen", xing);
                    editor2.commit();
                    break;
                case ZHUCENTOK:

                    jiexikelei(resultleibie);

                    break;
                case ZHUCENOTOKK:

                    wifi.setVisibility(View.GONE);
                    setTag("S");
                    SharedPreferences mySharedPreferences44 = getSharedPreferences(
                            "test", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor44 = mySharedPreferences44
                            .edit();
                    editor44.clear();
                    editor44.commit();
                    break;
                case EXCEPYION:

                    selectDialog.dismiss();
                    wifi.setVisibility(View.VISIBLE);

                    break;

                case MSG_SET_TAGS:

                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    break;

            }
        }

    };
    WaitingDialog selectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.home);
        TabBar.bind(this, R.id.tab_home);

        ExampleApplication.setisrun();
        wifi = (RelativeLayout) findViewById(R.id.relatwifi);
        shezhi = (TextView) findViewById(R.id.shezhi);
        rjia = (TextView) findViewById(R.id.jiazai);
        shezhi.setOnClickListener(this);
        rjia.setOnClickListener(this);
        SharedPreferences isa = getSharedPreferences("boolean", MODE_PRIVATE);
        is = isa.getBoolean("is", false);
        if (is == false) {
            JPushInterface.resumePush(getApplicationContext());
        } else {
            JPushInterface.stopPush(getApplicationContext());

        }
       
        listView = (ListView) findViewById(R.id.home_listview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.smoothScrollTo(0, 0);

        ads = (SlideShowView) findViewById(R.id.slideShowView);
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
        jiazailunbo();

        inintLocation();
        initListview();
        for (int i = 0; i < 3; i++) {

            View view = getLayoutInflater().inflate(R.layout.item, null);
            views.add(view);
        }



        SharedPreferences mySharedPreferences = getSharedPreferences("test",
                Activity.MODE_PRIVATE);
        aString = mySharedPreferences.getString("name", "");
        bString = mySharedPreferences.getString("pwd", "");
        islogin = mySharedPreferences.getInt("islogin", 0);
        if (aString != null && !aString.equals("")) {
            if (islogin == 1) {
                denglu();
            } else if (islogin == 0) {
                SharedPreferences mySharedPreferences4 = getSharedPreferences(
                        "test", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences4.edit();
                editor.clear();
                editor.commit();
                setTag("S");
            } else if (islogin == 2) {
                SharedPreferences mySharedPreferences4 = getSharedPreferences(
                        "test", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences4.edit();
                editor.putString("name1", aString);
                editor.putString("pwd1", bString);
                editor.putString("name", "");
                editor.putString("pwd", "");
                editor.commit();
                setTag("S");
            }
        }
        init();
        selectDialog = new WaitingDialog(this, R.style.dialog);

        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();
        p.height = (int) (d.getHeight());
        p.width = (int) (d.getWidth());
        selectDialog.getWindow().setAttributes(p);

    }

    protected void jiexikelei(String resultleibie2) {
        KeLeisInfo oInfo = gson.fromJson(resultleibie2, KeLeisInfo.class);
        listke = oInfo.getData();
    }

    private void inintLocation() {

        context = HomeActivity.this;

        mLocationClient = new LocationClient(this);
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption mOption = new LocationClientOption();
        mOption.setCoorType("bd09ll");
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setIsNeedAddress(true);
        mOption.setOpenGps(true);
        mOption.setNeedDeviceDirect(true);
        mOption.setScanSpan(1000);

        mLocationClient.setLocOption(mOption);
    }

    protected void jiazaiuser() {
        new Thread() {
            public void run() {

                super.run();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                nvps.add(new BasicNameValuePair("id", String.valueOf(userId)));

                try {
                    resultuser = HttpRequest
                            .httprequest(UrlCommon.GERENZHONGXIN, nvps);

                } catch (Exception e) {
                }
                try {
                    JSONObject object1 = new JSONObject(resultuser);
                    String message = object1.getString("code");
                    if (message.equals("200")) {
                        handler.sendEmptyMessage(ZHUCEOKKK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }

    public void jizhu() {
        String[] ad = address.split("-");
        SharedPreferences mySharedPreferences = getSharedPreferences("address",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("sheng", ad[0]);
        editor.putString("shi", ad[1]);
        editor.putString("qu", ad[2]);
        editor.putString("jing", ad[3]);
        editor.putString("wei", ad[4]);

        editor.commit();
    }

    private void denglu() {

        new Thread() {
            public void run() {
                super.run();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("PhoneNumber", aString));
                nvps.add(new BasicNameValuePair("Pwd", bString));

                try {
                    loginResponse = HttpRequest.httprequest(UrlCommon.LOGIN,
                            nvps);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }
                try {
                    JSONObject object1 = new JSONObject(loginResponse);
                    String message = object1.getString("code");
                    String string = object1.getString("data");
                    if (message.equals("200")) {
                        JSONObject jsonObject2 = new JSONObject(string);
                        userId = jsonObject2.getInt("id");
                        handler.sendEmptyMessage(ZHUCEOKK);
                    } else {
                        handler.sendEmptyMessage(ZHUCENOTOKK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }

    protected void jiexi(String result, int i) {
        if (i == 0) {
            Doctorsinfo o = gson.fromJson(result, Doctorsinfo.class);
            list1 = o.getData();
            if (list1 == null) {
                list1 = new ArrayList<Doctorsinfo.DoctorInfo>();
            }

            HomeAdapter adapter = new HomeAdapter(HomeActivity.this, list1);
            listView.setAdapter(adapter);
            ResolveConflict.setListViewHeightBasedOnChildren(listView);
        } else if (i == 1) {

            Biaoqian o = gson.fromJson(result, Biaoqian.class);
            list = o.getData();
            if (list != null) {
                biaoqian1.setText(list.size() > 0 ? list.get(0).getSignName() : "");
                biaoqian2.setText(list.size() > 1 ? list.get(1).getSignName() : "");
                biaoqian3.setText(list.size() > 2 ? list.get(2).getSignName() : "");
                biaoqian1.setVisibility(list.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                biaoqian2.setVisibility(list.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                biaoqian3.setVisibility(list.size() > 2 ? View.VISIBLE : View.INVISIBLE);

            }
        }
    }

    protected void jiexi(String jsonResult) {

        LunbosInfo o = gson.fromJson(jsonResult, LunbosInfo.class);
        listlun = o.getData();
        if (listlun == null) {
            listlun = new ArrayList<LunbosInfo.Lunbo>();
        }

        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        for (LunbosInfo.Lunbo top : listlun) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", (UrlCommon.BASEURL + top.getPic()));
            map.put("title", top.getTitle());
            map.put("dto", top);
            list.add(map);

        }

        ads.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<String, Object> tag = (HashMap<String, Object>) v
                        .getTag();
                LunbosInfo.Lunbo map = (LunbosInfo.Lunbo) tag.get("dto");

                if (map.getIsLive().equals("0")) {
                    String url = map.getUrl();
                    if (url != null && !url.equals("")) {
                        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                            Intent intent = new Intent(HomeActivity.this,
                                    WebviewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            String newurl = "http://" + url;
                            Intent intent = new Intent(HomeActivity.this,
                                    WebviewActivity.class);
                            intent.putExtra("url", newurl);
                            startActivity(intent);
                        }
                    }

                } else if (map.getIsLive().equals("1")) {
                    Intent intent = new Intent(HomeActivity.this,
                            YizhenXiangActivity.class);
                    startActivity(intent);

                }

            }
        });
        ads.setImages(list);
        ads.play();

    }

    private void jiazailunbo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    resultlun = HttpRequest
                            .httprequest(UrlCommon.LUNBOTU, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }

                if (resultlun != null) {
                    try {
                        JSONObject object1 = new JSONObject(resultlun);
                        String message = object1.getString("code");
                        if (message.equals("200")) {
                            handler.sendEmptyMessage(OK);
                        } else {
                            handler.sendEmptyMessage(EXCEPYION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(EXCEPYION);
                    }

                }
            }
        }.start();
    }

    private void initListview() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    result = HttpRequest.httprequest(UrlCommon.TUIJIAN, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }

                if (result != null) {
                    try {
                        JSONObject object1 = new JSONObject(result);
                        String message = object1.getString("code");
                        if (message.equals("200")) {
                            handler.sendEmptyMessage(ZHUCEOK);
                        } else {
                            handler.sendEmptyMessage(EXCEPYION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(EXCEPYION);
                    }

                }
            }
        }.start();
    }

    private void init() {

        sousuo = (RelativeLayout) findViewById(R.id.linear3);
        sousuo.setOnClickListener(this);
        biaoqian1 = (TextView) findViewById(R.id.home_biaoqian1);
        biaoqian2 = (TextView) findViewById(R.id.home_biaoqian2);
        biaoqian3 = (TextView) findViewById(R.id.home_biaoqian3);
        biaoqian1.setOnClickListener(this);
        biaoqian2.setOnClickListener(this);
        biaoqian3.setOnClickListener(this);
        imageView1 = (ImageView) findViewById(R.id.image_left);

        textView = (TextView) findViewById(R.id.title_text);

        rzhaoyisheng = (RelativeLayout) findViewById(R.id.home_zhaoyisheng);
        rzhaozhensuo = (RelativeLayout) findViewById(R.id.home_zhaozhensuo);
        rwenyisheng = (RelativeLayout) findViewById(R.id.home_wenyisheng);

        rzhaoyisheng.setOnClickListener(this);
        rzhaozhensuo.setOnClickListener(this);
        rwenyisheng.setOnClickListener(this);
        imageView1.setImageResource(R.drawable.erweima);
        imageView1.setOnClickListener(this);
        textView.setText("青禾堂");
        relat_more = (RelativeLayout) findViewById(R.id.relat_more);
        relat_more.setOnClickListener(this);
        jiazaileibie();
        jiazaibiao();

    }

    private void jiazaileibie() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    resultleibie = HttpRequest
                            .httprequest(UrlCommon.LIBIE, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }

                if (resultleibie != null) {
                    try {
                        JSONObject object1 = new JSONObject(resultleibie);
                        String message = object1.getString("code");
                        if (message.equals("200")) {
                            handler.sendEmptyMessage(ZHUCENTOK);
                        } else {
                            handler.sendEmptyMessage(EXCEPYION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(EXCEPYION);
                    }

                }
            }
        }.start();
    }

    private void jiazaibiao() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    result1 = HttpRequest
                            .httprequest(UrlCommon.BIAOQIAN, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }

                if (result1 != null) {
                    try {
                        JSONObject object1 = new JSONObject(result1);
                        String message = object1.getString("code");
                        if (message.equals("200")) {
                            handler.sendEmptyMessage(ZHUCENOTOK);
                        } else {
                            handler.sendEmptyMessage(EXCEPYION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(EXCEPYION);
                    }

                }
            }
        }.start();
    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.image_left:
            if (aString.equals("") || aString == null) {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(this, ErweimaActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.image_right:
            if (aString.equals("") || aString == null) {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(this, XiaoxiCenterActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.shezhi:
            HttpRequest.intentwifi(HomeActivity.this);
            break;
        case R.id.jiazai:
            isOver[0] = false;
            isOver[1] = false;
            isOver[2] = false;
            selectDialog.show();
            
            if (!bString.equals("")) {
                denglu();
            }
            jiazaileibie();
            jiazaibiao();
           
            jiazailunbo();
            initListview();
            
            break;
        case R.id.linear3:
            intent = new Intent(this, SousuoActivity.class);
            intent.putExtra("what", address);
            intent.putExtra("which", "1");
            startActivity(intent);
            break;
        case R.id.home_zhaoyisheng:
            intent = new Intent(this, FinddoctorActivity.class);
            intent.putExtra("what", address + "-" + "0");

            startActivity(intent);
            break;
        case R.id.home_wenyisheng:
            if (aString.equals("") || aString == null) {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                Doctorsinfo o = new Doctorsinfo();
                Doctorsinfo.DoctorInfo dInfo = o.new DoctorInfo();
                intent = new Intent(this, AskDoctorActivity.class);
                intent.putExtra("list", dInfo);
                startActivity(intent);
            }
            break;
        case R.id.home_zhaozhensuo:
            intent = new Intent(this, FindClinicActivity.class);
            intent.putExtra("what", address + "-" + "0");
            startActivity(intent);
            break;
        case R.id.home_biaoqian1:
            String aString = biaoqian1.getText().toString();
            intent = new Intent(this, FinddoctorActivity.class);
            intent.putExtra("what", address + "-" + aString);
            startActivity(intent);
            break;
        case R.id.home_biaoqian2:
            String bString = biaoqian2.getText().toString();
            intent = new Intent(this, FinddoctorActivity.class);
            intent.putExtra("what", address + "-" + bString);
            startActivity(intent);
            break;
        case R.id.home_biaoqian3:
            String cString = biaoqian3.getText().toString();
            intent = new Intent(this, FinddoctorActivity.class);
            intent.putExtra("what", address + "-" + cString);
            startActivity(intent);
            break;
        case R.id.relat_more:
            if (listke == null) {
                break;
            }

             AlertDialog.Builder builder = new AlertDialog.Builder(this,
             AlertDialog.THEME_HOLO_LIGHT);
             builder.setIcon(getResources().getDrawable(
             R.drawable.tishi));
             builder.setTitle("请选择分类");
             String[] jibing = new String[listke
             .size()];
             for (int i = 0; i < jibing.length; i++) {
             jibing[i] = listke.get(i).getName();
             }
             builder.setItems(jibing, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog,
             int which) {
             Intent intent = new Intent(
             HomeActivity.this,
             MoreActivity.class);
             intent.putExtra("what", address);
             intent.putExtra("which", "1");
             intent.putExtra("id",
             listke.get(which).getId());
             intent.putExtra("name",
             listke.get(which).getName());
             startActivity(intent);
             }
             });
             builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog,
             int which) {
             dialog.dismiss();
             }
             });
             builder.show();
             
        }
    }

    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 0:
                break;

            case 6002:
                // timed out: retry after a minute if the network is up
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    handler.sendMessageDelayed(
                            handler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                }
                break;

            default:
                String logs = "Failed with errorCode = " + code;

            }

        }

    };

    private void setTag(String id) {
        String tag = "S" + id;
        if (TextUtils.isEmpty(tag)) {

            return;
        }

        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {

                return;
            }
            tagSet.add(sTagItme);
        }

        handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));

    }

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 0:
                break;

            case 6002:
                // timed out: retry after a minute if the network is up
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    handler.sendMessageDelayed(
                            handler.obtainMessage(MSG_SET_TAGS, tags),
                            1000 * 60);
                }
                break;

            default:
                String logs = "Failed with errorCode = " + code;

            }

        }

    };

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .longitude(location.getLongitude())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude()).build();


            latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            String a = location.getProvince();
            String b = location.getCity();
            String c = location.getDistrict();
            address = a + "-" + b + "-" + c + "-"
                    + location.getLongitude() + "-" + location.getLatitude();
            jizhu();

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }



        SharedPreferences mySharedPreferences = getSharedPreferences("test",
                Activity.MODE_PRIVATE);
        aString = mySharedPreferences.getString("name", "");
        bString = mySharedPreferences.getString("pwd", "");

    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationClient.stop();
    }

    Timer timer = new Timer();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!isQuit) {
                isQuit = true;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 2000);
            } else {
                finish();
                System.exit(0);

            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        imageView2 = (ImageView) findViewById(R.id.image_right);

        imageView2.setImageResource(R.drawable.lingdang);
        imageView2.setOnClickListener(this);
        listView.setFocusable(false);
        SharedPreferences mySharedPreferences4 = getSharedPreferences(aString,
                Activity.MODE_PRIVATE);
        fz = mySharedPreferences4
                .getInt("fz", 0);
        yy = mySharedPreferences4
                .getInt("yy", 0);
        fs = mySharedPreferences4
                .getInt("fs", 0);
        xt = mySharedPreferences4
                .getInt("xt", 0);
        pj = mySharedPreferences4
                .getInt("pj", 0);
        max = fz + yy + fs + xt + pj;
        if (max > 0) {
            imageView2.setImageResource(R.drawable.lingdangyou);
        } else {
            imageView2.setImageResource(R.drawable.lingdang);
        }
    }

    boolean[] isOver = new boolean[3];
    private boolean isFirst = true;
    boolean same = true;

    public boolean over() {
        boolean flag = true;
        for (int i = 0; i < isOver.length; i++) {
            if (isOver[i] == false) {
                flag = false;
                break;

            }

        }
        return flag;
    }

}
