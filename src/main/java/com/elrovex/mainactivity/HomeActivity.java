/*
 * Home screen activity that fills its page from several background HTTP requests and keeps the
 * user's location and login state in shared preferences. Each request runs on its own thread,
 * stores the raw JSON in a field and posts a message code to the main-thread handler, which parses
 * that field and updates the views. A full-screen waiting dialog stays up until the banner, tag
 * and doctor-list replies have all arrived (tracked in isOver), while any request failure closes
 * it at once and shows the reload panel. At start the saved login state decides whether to log in
 * again, clear the session or keep only a copy of the credentials. The location listener keeps
 * rebuilding the dash-separated address that is saved to the "address" preferences and passed as
 * the "what" extra to the search and list screens.
 */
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
    String name;
    String addres;
    String pwd;
    private TextView biaoqian1;
    private TextView biaoqian2;
    private TextView biaoqian3;
    private ImageView qrCodeView, bellView;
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
    List<Doctorsinfo.DoctorInfo> doctors;
    List<Biaoqian.Biao> signs;
    /**
     * Raw JSON replies written by the worker threads; the handler reads each one only after the
     * matching success message arrives, so the write always comes before the parse.
     */
    String result, loginResponse, resultbiaoqian, resultuser, resultlun;
    private ArrayList<ImageView> dots;
    SlideShowView ads;
    List<LunbosInfo.Lunbo> listlun;
    /**
     * Static, so the double-back exit window is shared by every instance; onKeyDown sets it and a
     * timer task clears it.
     */
    private static Boolean isQuit = false;
    TextView shezhi, rjia;
    int userId;
    /**
     * Message codes sent from the worker threads to the handler; each thread sends one of these
     * codes when it finishes.
     */
    static final int ZHUCEOK = 111;
    static final int ZHUCENOTOK = 112;
    static final int GUNDONG = 113;
    static final int OK = 114;
    static final int ZHUCEOKK = 115;
    /**
     * Unread counts read in onResume; their sum decides which bell icon is shown.
     */
    int fz, xt, yy, fs, pj, unread;
    private static final int EXCEPYION = 181;
    BadgeView badge;
    Context context;
    /**
     * Five dash-separated fields: province, city, district, longitude, latitude. jizhu splits on
     * "-" and reads all five, so any new value must keep that shape. It holds a fixed default with
     * zero coordinates until the first location fix replaces it.
     */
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
    boolean pushStopped;
    String resultleibie;
    ScrollView scrollView;
    private int oldPosition = 0;

    private int currentItem = 0;

    List<View> views = new ArrayList<View>();
    /**
     * Created on the main thread, so handleMessage runs on the UI thread; this is the only place
     * the views are touched after a worker-thread reply.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case ZHUCEOK:

                    // isOver indices: 0 is the banners, 1 the sign tags, 2 the recommended
                    // doctors. The dialog closes only once all three are true.
                    isOver[2] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    // Data arrived, so the reload panel shown by an earlier failure is hidden
                    // again.
                    wifi.setVisibility(View.GONE);
                    jiexi(result, 0);

                    break;
                case ZHUCENOTOK:
                    isOver[1] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    wifi.setVisibility(View.GONE);
                    jiexi(resultbiaoqian, 1);

                    break;
                case OK:
                    isOver[0] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    wifi.setVisibility(View.GONE);
                    jiexi(resultlun);

                    break;
                // Login accepted; userId was set by the worker thread before this message was
                // sent. It is saved as a string under "id", and then the profile is fetched.
                case ZHUCEOKK:
                    wifi.setVisibility(View.GONE);
                    SharedPreferences loginPrefs = getSharedPreferences(
                            "test", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor loginEditor = loginPrefs
                            .edit();
                    loginEditor.putString("id", String.valueOf(userId));
                    loginEditor.commit();
                    jiazaiuser();

                    break;
                // Profile reply. Gender 0 and 1 map to the two gender texts; any other value
                // stores null under "gen".
                case ZHUCEOKKK:
                    wifi.setVisibility(View.GONE);
                    UsersInfo usersInfo = gson.fromJson(resultuser, UsersInfo.class);
                    UsersInfo.Userinfo userInfo = usersInfo.getData();
                    SharedPreferences profilePrefs = getSharedPreferences(
                            "test", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor profileEditor = profilePrefs
                            .edit();
                    profileEditor.putString("nicname", userInfo.getNickName());
                    profileEditor.putString("bir", userInfo.getBirthDay());
                    String gender = null;
                    if (userInfo.getGender() == 0) {
                        gender = "男";
                    } else if (userInfo.getGender() == 1) {
                        gender = "女";
                    }

                    profileEditor.putString("gen", gender);
                    profileEditor.commit();
                    break;
                // The category list has no isOver slot, so a late reply never holds the waiting
                // dialog open.
                case ZHUCENTOK:

                    jiexikelei(resultleibie);

                    break;
                // Login rejected: the whole "test" preferences file is wiped, name and pwd
                // included, so the next start finds no name and does not try to log in.
                case ZHUCENOTOKK:

                    wifi.setVisibility(View.GONE);
                    setTag("S");
                    SharedPreferences logoutPrefs = getSharedPreferences(
                            "test", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor logoutEditor = logoutPrefs
                            .edit();
                    logoutEditor.clear();
                    logoutEditor.commit();
                    break;
                // Any failure closes the dialog whatever the flags say, and shows the panel whose
                // shezhi and jiazai buttons let the user retry.
                case EXCEPYION:

                    selectDialog.dismiss();
                    wifi.setVisibility(View.VISIBLE);

                    break;

                // msg.obj is the tag set built by setTag, or the same set posted again by
                // mTagsCallback after a timeout.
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

        // The Baidu map SDK is initialized before setContentView, as that SDK requires before any
        // of its views are created.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.home);
        TabBar.bind(this, R.id.tab_home);

        ExampleApplication.setisrun();
        wifi = (RelativeLayout) findViewById(R.id.relatwifi);
        shezhi = (TextView) findViewById(R.id.shezhi);
        rjia = (TextView) findViewById(R.id.jiazai);
        shezhi.setOnClickListener(this);
        rjia.setOnClickListener(this);
        // The "is" flag in the "boolean" preferences is true when the user has turned push off; it
        // is applied on every start.
        SharedPreferences pushPrefs = getSharedPreferences("boolean", MODE_PRIVATE);
        pushStopped = pushPrefs.getBoolean("is", false);
        if (pushStopped == false) {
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
        // The requests start before selectDialog and the label views exist. This works because
        // their messages go to the same main looper and are handled only after onCreate returns.
        jiazailunbo();

        // Only configures the client; onStart starts it and onStop stops it.
        initLocation();
        initListview();
        for (int i = 0; i < 3; i++) {

            View view = getLayoutInflater().inflate(R.layout.item, null);
            views.add(view);
        }



        // islogin values: 1 logs in again with the saved name and password; 0 wipes the file; 2
        // copies name/pwd to name1/pwd1 and blanks name/pwd. Nothing happens when no name is
        // saved.
        SharedPreferences mySharedPreferences = getSharedPreferences("test",
                Activity.MODE_PRIVATE);
        name = mySharedPreferences.getString("name", "");
        pwd = mySharedPreferences.getString("pwd", "");
        islogin = mySharedPreferences.getInt("islogin", 0);
        if (name != null && !name.equals("")) {
            if (islogin == 1) {
                denglu();
            } else if (islogin == 0) {
                SharedPreferences sessionPrefs = getSharedPreferences(
                        "test", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sessionPrefs.edit();
                editor.clear();
                editor.commit();
                setTag("S");
            } else if (islogin == 2) {
                SharedPreferences sessionPrefs = getSharedPreferences(
                        "test", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sessionPrefs.edit();
                editor.putString("name1", name);
                editor.putString("pwd1", pwd);
                editor.putString("name", "");
                editor.putString("pwd", "");
                editor.commit();
                setTag("S");
            }
        }
        // Binds the label views that the tag reply fills and starts the category and tag requests.
        init();
        selectDialog = new WaitingDialog(this, R.style.dialog);

        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();

        // Stretches the waiting dialog to the full display size so it covers the page while data
        // loads.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes();
        p.height = d.getHeight();
        p.width = d.getWidth();
        selectDialog.getWindow().setAttributes(p);

    }

    /**
     * Stores the categories for the "more" dialog; until this runs, the relat_more click does
     * nothing.
     */
    protected void jiexikelei(String json) {
        KeLeisInfo keLeisInfo = gson.fromJson(json, KeLeisInfo.class);
        listke = keLeisInfo.getData();
    }

    /**
     * Uses bd09ll coordinates and asks for address details so province, city and district are
     * filled. With a scan span of 1000 ms, the listener fires about once a second while the client
     * is started.
     */
    private void initLocation() {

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

    /**
     * Posts the stored userId to the profile endpoint. If the request throws, resultuser stays as
     * it was and the JSON parse fails, so nothing is posted and the saved profile is unchanged;
     * only code "200" leads to ZHUCEOKKK.
     */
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
                    JSONObject json = new JSONObject(resultuser);
                    String code = json.getString("code");
                    if (code.equals("200")) {
                        handler.sendEmptyMessage(ZHUCEOKKK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }

    /**
     * Copies the five address fields into the "address" preferences. For example,
     * "A-B-C-114.5-38.0" gives sheng=A, shi=B, qu=C, jing=114.5, wei=38.0.
     */
    public void jizhu() {
        String[] parts = address.split("-");
        SharedPreferences mySharedPreferences = getSharedPreferences("address",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("sheng", parts[0]);
        editor.putString("shi", parts[1]);
        editor.putString("qu", parts[2]);
        editor.putString("jing", parts[3]);
        editor.putString("wei", parts[4]);

        editor.commit();
    }

    /**
     * Sends the saved phone number and password. A network exception posts EXCEPYION; code "200"
     * reads id from the nested data object and posts ZHUCEOKK; any other code posts ZHUCENOTOKK.
     * "data" is read before the code is checked, so a reply without it throws, is caught, and
     * posts nothing.
     */
    private void denglu() {

        new Thread() {
            public void run() {
                super.run();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("PhoneNumber", name));
                nvps.add(new BasicNameValuePair("Pwd", pwd));

                try {
                    loginResponse = HttpRequest.httprequest(UrlCommon.LOGIN,
                            nvps);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(loginResponse);
                    String code = json.getString("code");
                    String data = json.getString("data");
                    if (code.equals("200")) {
                        JSONObject dataObject = new JSONObject(data);
                        userId = dataObject.getInt("id");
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

    /**
     * kind 0 is the recommended-doctor reply, kind 1 the sign-tag reply; any other kind is
     * ignored.
     */
    protected void jiexi(String result, int kind) {
        if (kind == 0) {
            Doctorsinfo doctorsinfo = gson.fromJson(result, Doctorsinfo.class);
            doctors = doctorsinfo.getData();
            if (doctors == null) {
                // A reply with no data shows an empty list instead of failing in the adapter.
                doctors = new ArrayList<Doctorsinfo.DoctorInfo>();
            }

            HomeAdapter adapter = new HomeAdapter(HomeActivity.this, doctors);
            listView.setAdapter(adapter);
            // Called after the adapter is set, so the helper works on the new rows.
            ResolveConflict.setListViewHeightBasedOnChildren(listView);
        } else if (kind == 1) {

            Biaoqian biaoqian = gson.fromJson(result, Biaoqian.class);
            signs = biaoqian.getData();
            if (signs != null) {
                // Only the first three tags are shown. Missing slots get empty text and INVISIBLE,
                // which keeps their layout space: with two tags, the third label is blank and
                // hidden.
                biaoqian1.setText(signs.size() > 0 ? signs.get(0).getSignName() : "");
                biaoqian2.setText(signs.size() > 1 ? signs.get(1).getSignName() : "");
                biaoqian3.setText(signs.size() > 2 ? signs.get(2).getSignName() : "");
                biaoqian1.setVisibility(signs.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                biaoqian2.setVisibility(signs.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                biaoqian3.setVisibility(signs.size() > 2 ? View.VISIBLE : View.INVISIBLE);

            }
        }
    }

    /**
     * Banner reply: each entry becomes a map with the full image URL (BASEURL plus pic), its
     * title, and the entry itself under "dto" for click handling.
     */
    protected void jiexi(String jsonResult) {

        LunbosInfo lunbosInfo = gson.fromJson(jsonResult, LunbosInfo.class);
        listlun = lunbosInfo.getData();
        if (listlun == null) {
            listlun = new ArrayList<LunbosInfo.Lunbo>();
        }

        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        for (LunbosInfo.Lunbo banner : listlun) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", (UrlCommon.BASEURL + banner.getPic()));
            map.put("title", banner.getTitle());
            map.put("dto", banner);
            list.add(map);

        }

        ads.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The clicked view's tag is cast back to the same map shape built above, so "dto"
                // gives the banner that was tapped.
                HashMap<String, Object> tag = (HashMap<String, Object>) v
                        .getTag();
                LunbosInfo.Lunbo banner = (LunbosInfo.Lunbo) tag.get("dto");

                // isLive "0" opens the banner URL in WebviewActivity, and a null or empty URL does
                // nothing. "1" opens YizhenXiangActivity. Any other value is ignored.
                if (banner.getIsLive().equals("0")) {
                    String url = banner.getUrl();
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

                } else if (banner.getIsLive().equals("1")) {
                    Intent intent = new Intent(HomeActivity.this,
                            YizhenXiangActivity.class);
                    startActivity(intent);

                }

            }
        });
        // The images are handed over before play, so the slideshow starts with this reply's
        // banners.
        ads.setImages(list);
        ads.play();

    }

    /**
     * Same shape as the other loaders: a thrown request or a non-"200" code posts EXCEPYION, "200"
     * posts OK (isOver[0]), and a null reply posts no message.
     */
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
                        JSONObject json = new JSONObject(resultlun);
                        String code = json.getString("code");
                        if (code.equals("200")) {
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

    /**
     * Loads the recommended doctors; "200" posts ZHUCEOK, which fills isOver[2] and the list.
     */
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
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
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
            }
        }.start();
    }

    /**
     * Binds the title bar, search bar, shortcut tiles and tag labels to this activity's onClick,
     * then starts the category and tag requests.
     */
    private void init() {

        sousuo = (RelativeLayout) findViewById(R.id.linear3);
        sousuo.setOnClickListener(this);
        biaoqian1 = (TextView) findViewById(R.id.home_biaoqian1);
        biaoqian2 = (TextView) findViewById(R.id.home_biaoqian2);
        biaoqian3 = (TextView) findViewById(R.id.home_biaoqian3);
        biaoqian1.setOnClickListener(this);
        biaoqian2.setOnClickListener(this);
        biaoqian3.setOnClickListener(this);
        qrCodeView = (ImageView) findViewById(R.id.image_left);

        textView = (TextView) findViewById(R.id.title_text);

        rzhaoyisheng = (RelativeLayout) findViewById(R.id.home_zhaoyisheng);
        rzhaozhensuo = (RelativeLayout) findViewById(R.id.home_zhaozhensuo);
        rwenyisheng = (RelativeLayout) findViewById(R.id.home_wenyisheng);

        rzhaoyisheng.setOnClickListener(this);
        rzhaozhensuo.setOnClickListener(this);
        rwenyisheng.setOnClickListener(this);
        qrCodeView.setImageResource(R.drawable.erweima);
        qrCodeView.setOnClickListener(this);
        textView.setText("青禾堂");
        relat_more = (RelativeLayout) findViewById(R.id.relat_more);
        relat_more.setOnClickListener(this);
        jiazaileibie();
        jiazaibiao();

    }

    /**
     * A failure here still posts EXCEPYION, which closes the waiting dialog even though categories
     * are not counted in isOver.
     */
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
                        JSONObject json = new JSONObject(resultleibie);
                        String code = json.getString("code");
                        if (code.equals("200")) {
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

    /**
     * Loads the sign tags; "200" posts ZHUCENOTOK, which fills isOver[1] and the three labels.
     */
    private void jiazaibiao() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    resultbiaoqian = HttpRequest
                            .httprequest(UrlCommon.BIAOQIAN, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }

                if (resultbiaoqian != null) {
                    try {
                        JSONObject json = new JSONObject(resultbiaoqian);
                        String code = json.getString("code");
                        if (code.equals("200")) {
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

    /**
     * name is re-read in onStart, so the login checks here see logins made in other screens.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.image_left:
            if (name.equals("") || name == null) {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(this, ErweimaActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.image_right:
            if (name.equals("") || name == null) {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(this, XiaoxiCenterActivity.class);
                startActivity(intent);
            }
            break;
        // The settings button on the reload panel hands off to HttpRequest.intentwifi.
        case R.id.shezhi:
            HttpRequest.intentwifi(HomeActivity.this);
            break;
        case R.id.jiazai:
            // The flags are reset before the dialog is shown, so it again waits for all three
            // replies. Login is retried only when a password is saved.
            isOver[0] = false;
            isOver[1] = false;
            isOver[2] = false;
            selectDialog.show();
            
            if (!pwd.equals("")) {
                denglu();
            }
            jiazaileibie();
            jiazaibiao();
           
            jiazailunbo();
            initListview();
            
            break;
        // Search gets the current address as "what" with "which" set to "1".
        case R.id.linear3:
            intent = new Intent(this, SousuoActivity.class);
            intent.putExtra("what", address);
            intent.putExtra("which", "1");
            startActivity(intent);
            break;
        case R.id.home_zhaoyisheng:
            intent = new Intent(this, FinddoctorActivity.class);
            // Adds a sixth field "0" to the address; the tag clicks below add the tag text
            // instead, for example "...-38.0-" plus the first tag's text.
            intent.putExtra("what", address + "-" + "0");

            startActivity(intent);
            break;
        case R.id.home_wenyisheng:
            if (name.equals("") || name == null) {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                // The doctor passed under "list" is a new, empty DoctorInfo.
                Doctorsinfo doctorsinfo = new Doctorsinfo();
                Doctorsinfo.DoctorInfo doctor = doctorsinfo.new DoctorInfo();
                intent = new Intent(this, AskDoctorActivity.class);
                intent.putExtra("list", doctor);
                startActivity(intent);
            }
            break;
        case R.id.home_zhaozhensuo:
            intent = new Intent(this, FindClinicActivity.class);
            intent.putExtra("what", address + "-" + "0");
            startActivity(intent);
            break;
        case R.id.home_biaoqian1:
            String firstSign = biaoqian1.getText().toString();
            intent = new Intent(this, FinddoctorActivity.class);
            intent.putExtra("what", address + "-" + firstSign);
            startActivity(intent);
            break;
        case R.id.home_biaoqian2:
            String secondSign = biaoqian2.getText().toString();
            intent = new Intent(this, FinddoctorActivity.class);
            intent.putExtra("what", address + "-" + secondSign);
            startActivity(intent);
            break;
        case R.id.home_biaoqian3:
            String thirdSign = biaoqian3.getText().toString();
            intent = new Intent(this, FinddoctorActivity.class);
            intent.putExtra("what", address + "-" + thirdSign);
            startActivity(intent);
            break;
        // Shows the loaded categories as a picker; the tapped index selects the id and name passed
        // to MoreActivity.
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

    /**
     * Codes for the JPush messages; only MSG_SET_TAGS has a case in the handler.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Code 0 is success. On 6002 the alias is posted again after 60000 ms, only if the device is
     * connected. Other codes only build a log string.
     */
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

    /**
     * Puts "S" in front of the id, splits on commas and checks each part. A single invalid part
     * cancels the whole call, so no tags are set. For example, setTag("S") yields the one-element
     * set {"SS"}.
     */
    private void setTag(String id) {
        String tag = "S" + id;
        if (TextUtils.isEmpty(tag)) {

            return;
        }

        String[] sArray = tag.split(",");
        // A LinkedHashSet keeps the tags in their split order and drops duplicates.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {

                return;
            }
            tagSet.add(sTagItme);
        }

        // The JPush call is made from the handler rather than here, so the first attempt and the
        // timeout retries go through the same path.
        handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));

    }

    /**
     * Mirrors mAliasCallback, but a 6002 timeout posts the same tag set again as MSG_SET_TAGS
     * after a minute.
     */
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

    /**
     * Called on each fix while the client runs. It keeps latLng and rebuilds address in the
     * five-field form, then saves it through jizhu.
     */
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
            String province = location.getProvince();
            String city = location.getCity();
            String district = location.getDistrict();
            // Example: a fix in district C of city B, province A, at 114.5, 38.0 gives
            // "A-B-C-114.5-38.0".
            address = province + "-" + city + "-" + district + "-"
                    + location.getLongitude() + "-" + location.getLatitude();
            jizhu();

        }

    }

    /**
     * Starts location updates only if they are not already running, and reloads name/pwd so login
     * changes made elsewhere take effect here.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }



        SharedPreferences mySharedPreferences = getSharedPreferences("test",
                Activity.MODE_PRIVATE);
        name = mySharedPreferences.getString("name", "");
        pwd = mySharedPreferences.getString("pwd", "");

    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates stop while the screen is hidden, so address keeps its last value until the next
        // onStart.
        mLocationClient.stop();
    }

    Timer timer = new Timer();

    /**
     * The first back press opens a 2000 ms window through the timer; a second press inside it
     * finishes the activity and ends the process. Every key returns false.
     */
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

    /**
     * The unread counts come from a preferences file named after the saved login name. For
     * example, fz=2 and pj=1 give 3, which switches the bell to the lingdangyou icon; a sum of 0
     * keeps the plain icon.
     */
    @Override
    protected void onResume() {
        super.onResume();

        bellView = (ImageView) findViewById(R.id.image_right);

        bellView.setImageResource(R.drawable.lingdang);
        bellView.setOnClickListener(this);
        listView.setFocusable(false);
        SharedPreferences userPrefs = getSharedPreferences(name,
                Activity.MODE_PRIVATE);
        fz = userPrefs
                .getInt("fz", 0);
        yy = userPrefs
                .getInt("yy", 0);
        fs = userPrefs
                .getInt("fs", 0);
        xt = userPrefs
                .getInt("xt", 0);
        pj = userPrefs
                .getInt("pj", 0);
        unread = fz + yy + fs + xt + pj;
        if (unread > 0) {
            bellView.setImageResource(R.drawable.lingdangyou);
        } else {
            bellView.setImageResource(R.drawable.lingdang);
        }
    }

    /**
     * One flag per counted request, index 0 banners, 1 tags, 2 doctors; set in the handler and
     * cleared by the reload button.
     */
    boolean[] isOver = new boolean[3];
    private boolean isFirst = true;
    boolean same = true;

    /**
     * Returns true only when every isOver flag is set; the first false flag ends the loop.
     */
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
