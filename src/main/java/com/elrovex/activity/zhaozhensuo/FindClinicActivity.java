/*
 * Shows a filterable, paged list of clinics for one province. onCreate splits a dash-separated
 * address extra and starts five background loads: the clinic list, regions, categories, feature
 * tags and provinces. Each load thread stores or sends its raw reply and posts a message code to
 * handler, which parses the reply on the main thread and fills the list or one of three tab
 * panels. isOver records which loads have finished, and the full-screen waiting dialog closes only
 * when all five are done; any failure closes it and shows the network panel. Tab selections, the
 * search and province screens, the clear and retry buttons and pull-up change the shared filter
 * fields and rerun jiazai, whose load number lets handler drop replies that a newer load has
 * replaced.
 */
package com.elrovex.activity.zhaozhensuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.searchactivity.SouzhensuoActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.elrovex.activity.jiankang.ShengsInfo;
import com.elrovex.clinic.R;
import com.elrovex.common.OverlayDemo;
import com.elrovex.common.ShengfenActivity;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.BiaoqianInfo;
import com.elrovex.info.DingweiInfo;
import com.elrovex.info.KeleiInfo;
import com.elrovex.info.ZhensuosInfo;
import com.elrovex.publicy.ExpandTabView;
import com.elrovex.publicy.ViewLeft;
import com.elrovex.publicy.ViewMiddle;
import com.elrovex.publicy.ViewRightzhen;
import com.elrovex.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 找诊所
 */
public class FindClinicActivity extends Activity implements View.OnClickListener {

    /**
     * Message code for any failed request or unsuccessful reply. The handler closes the dialog,
     * ends the pull refresh and shows the network panel without setting any isOver slot.
     */
    private static final int EXCEPYION = 181;

    /**
     * Holds the tab content views in tab order. getPosition uses the index of a view in this list
     * as its tab position.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

    private ExpandTabView expandTabView;

    private ViewLeft viewLeft;

    private ViewMiddle viewMiddle;

    private ViewRightzhen viewRight;

    LinearLayout fujin; // 附近

    ImageView gengduo, eliminate;

    ImageView iv_left, iv_right;

    TextView tv_center;

    RelativeLayout wifi; // 跳入wifi

    TextView shezhi, rjia; // 设置wifi

    // 跳入招助邻

    String address;

    TextView textView;

    String userId;

    // 分页
    boolean isFirst = true;

    /**
     * Page sent by jiazai. Filter changes reset it to 1, so jiexi replaces the list; pull-up
     * increments it, so jiexi appends the reply.
     */
    int page = 1;

    // Clinic-list loads started; each reply carries its load's number.
    int loads;

    // 招助邻界面控件
    TextView qiehuan; // 切换

    TextView search; // 搜索栏

    RelativeLayout linear3; // 搜索界面

    PullToRefreshExpandableListView exlistview;

    ExpandableListView clinicListView;

    /**
     * Clinics shown so far, accumulated across pages and cleared only when a page-1 reply arrives.
     */
    List<ZhensuosInfo.Zhensuo> listzhen; // 诊所信息

    List<FanZhensuoXinxi.ZhensuoXinxi> grouplist;

    /**
     * Holds one feature-tag list per clinic in listzhen, in the same order. jiexi rebuilds it on
     * every reply and gives it to the adapter as the child rows.
     */
    List<List<ZhensuosInfo.Zhensuo.BaseClincSignDTO>> childlist = new ArrayList<>(); // 诊所特色

    // 左边地区信息
    List<DingweiInfo.Dingwei> listshi, listqu;// 左边地区的listview

    /**
     * Parts of the address extra split on "-". onCreate reads indices 0, 1, 2 and 5, and onClick
     * forwards indices 0 to 4, so the extra needs at least six parts.
     */
    String[] info; // 地址信息

    /**
     * what is sent as sercheText and holds either search text or a feature tag. "0" means no
     * filter, and jiazai turns it into null before building the request.
     */
    String provinceName, cityName, districtName, what;

    /**
     * Each id starts at -1 in onCreate. Only dprtid changes, on a category choice, and all four
     * are sent with every list request.
     */
    int cityid, districtid, provinceid, dprtid;

    /**
     * Raw reply strings. A loader thread writes the string before posting its message, and the
     * handler reads it afterwards.
     */
    String resultke, result, resultbiaoqian, resultsheng; // 结果

    List<KeleiInfo.Kelei> listke; // 类别信息

    List<BiaoqianInfo.Tese> listtese;// 特色标签

    Gson gson; // 解析工具

    /**
     * Shown when the clinic list is empty after a reply.
     */
    RelativeLayout tishixinxi; // 没网或者为空；

    /**
     * Set from the province reply; the province picker receives it serialized back to JSON.
     */
    ShengsInfo sheng; // 省份信息

    WaitingDialog selectDialog;

    /**
     * Runs once when the screen is built. It wires the views, decodes the address, shows the
     * waiting dialog and starts all five loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhaozhensuo);
        wifi = (RelativeLayout) findViewById(R.id.relatwifi);
        shezhi = (TextView) findViewById(R.id.shezhi);
        rjia = (TextView) findViewById(R.id.jiazai);
        shezhi.setOnClickListener(this);
        rjia.setOnClickListener(this);
        linear3 = (RelativeLayout) findViewById(R.id.linear3);
        search = (TextView) findViewById(R.id.search);
        linear3.setOnClickListener(this);
        tishixinxi = (RelativeLayout) findViewById(R.id.tishixinx);
        tishixinxi.setVisibility(View.GONE);
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
        listzhen = new ArrayList<>();
        // 从招助邻传一个地址信息过来
        address = getIntent().getStringExtra("what");
        // For example, "P-C-D-x-y-k" gives provinceName P, cityName C, districtName D and what k.
        // The first list load still sends no city or district, because isFirst is true.
        info = address.split("-");
        what = info[5];
        provinceName = info[0];
        cityName = info[1];
        districtName = info[2];
        // -1 for every id means that nothing has been chosen yet.
        dprtid = -1;
        provinceid = -1;
        cityid = -1;
        districtid = -1;
        gengduo = (ImageView) findViewById(R.id.image_gengduo);
        gengduo.setOnClickListener(this);
        qiehuan = (TextView) findViewById(R.id.image_right1);
        qiehuan.setText("切换[" + provinceName + "]");
        qiehuan.setOnClickListener(this);
        // userId defaults to an empty string when the preference is absent.
        SharedPreferences sp = getSharedPreferences("test", Context.MODE_PRIVATE);
        userId = sp.getString("id", "");
        // These lists are created before initview because the tab views receive them in their
        // constructors.
        listshi = new ArrayList<>();
        listqu = new ArrayList<>();
        listke = new ArrayList<>();
        // 等待界面
        // 创建dialog
        selectDialog = new WaitingDialog(this, R.style.dialog);
        selectDialog.setCanceledOnTouchOutside(false);
        // 在构造方法里设置Dialog的样式

        selectDialog.show();
        // Stretches the waiting dialog to the full screen width and height, so it covers the
        // screen while loads run.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = selectDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = d.getHeight(); // 高度设置为屏幕高度
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        selectDialog.getWindow().setAttributes(p); // 设置生效

        // The loads start before initview creates the tab views. handler is bound to the main
        // thread and cannot run until onCreate returns, so the views exist by the time the parsers
        // call setList.
        jiazai();
        jiazaikelei();
        jiazaixin();
        jiazaibiaoqian();
        initview();
        // initValue puts viewLeft, viewMiddle and viewRight into the tab bar, so it has to run
        // after initview has created them.
        initValue();
        initListener();
        jiazaisheng();
    }

    /**
     * 解析省份请求的数据
     *
     * @param resultsheng
     */
    protected void jiexisheng(String resultsheng) {
        // Keeps the parsed province data so that the switch button can pass it to the province
        // picker.
        sheng = gson.fromJson(resultsheng, ShengsInfo.class);
    }

    /**
     * 加载省份
     */
    private void jiazaisheng() {
        // Requests provinces with superid 0 and stores the raw reply in resultsheng. The thread
        // posts ZHUCEK so that handler parses the reply and sets isOver[4].
        new Thread() {
            public void run() {
                super.run();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("superid", "0"));
                try {
                    resultsheng = HttpRequest.httprequest(UrlCommon.SHENG, nvps);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }
                // Unlike the other loads, this one checks a boolean "success" field instead of
                // code "200".
                try {
                    JSONObject json = new JSONObject(resultsheng);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        handler.sendEmptyMessage(ZHUCEK);
                    } else {
                        handler.sendEmptyMessage(EXCEPYION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                }
            }
        }.start();
    }

    /**
     * 解析特色标签请求的数据
     *
     * @param resultbiaoqian
     */
    protected void jiexibiaoqian(String resultbiaoqian) {
        // A reply without obj gives an empty list, so viewRight always receives a non-null list.
        BiaoqianInfo biaoqianInfo = gson.fromJson(resultbiaoqian, BiaoqianInfo.class);
        listtese = biaoqianInfo.getObj();
        if (listtese == null) {
            listtese = new ArrayList<>();
        }
        viewRight.setList(listtese);
    }

    /**
     * 加载特色
     */
    private void jiazaibiaoqian() {
        // Requests the feature tags with no parameters. On success the reply is left in
        // resultbiaoqian and BIAOQIAN is posted.
        new Thread() {
            public void run() {
                super.run();
                try {
                    resultbiaoqian = HttpRequest.httprequest(UrlCommon.TESEBIAOQIAN, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(resultbiaoqian);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        handler.sendEmptyMessage(BIAOQIAN);
                    } else {
                        handler.sendEmptyMessage(EXCEPYION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                }
            }
        }.start();
    }

    /**
     * 解析地区请求的数据
     *
     * @param result
     */
    protected void jiexidiqu(String result) {
        // Both lists are cleared first, so a new province replaces its cities and districts
        // instead of adding to them.
        listshi.clear();
        listqu.clear();
        DingweiInfo dingweiInfo = gson.fromJson(result, DingweiInfo.class);
        List<DingweiInfo.Dingwei> listzong = dingweiInfo.getData();
        if (listzong == null) {
            listzong = new ArrayList<>();
        }
        // Sorts the entries by level: 2 goes to cities and 3 to districts, and any other level is
        // dropped. For example, levels [2,3,3,1] give one city and two districts.
        for (int i = 0; i < listzong.size(); i++) {
            int levelnum = listzong.get(i).getLevelNumber();
            if (levelnum == 2) {
                listshi.add(listzong.get(i));
            } else if (levelnum == 3) {
                listqu.add(listzong.get(i));
            }
        }
        viewLeft.setList(listshi, listqu, this);
    }

    /**
     * 加载地区信息
     */
    private void jiazaixin() {
        // Requests the regions of provinceName. On code "200" the reply is left in result and
        // ZHUCENOTOK is posted, which fills viewLeft and sets isOver[1].
        new Thread() {
            public void run() {
                super.run();
                if (userId == null || userId == "") {
                    userId = "0";
                }
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("name", provinceName));
                try {
                    result = HttpRequest.httprequest(UrlCommon.DINGWEI, nvps);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }
                try {
                    // Views are touched only on the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            wifi.setVisibility(View.GONE);
                        }
                    });
                    JSONObject json = new JSONObject(result);
                    // A code other than "200" closes the dialog on the network panel, as a failed
                    // request does.
                    if (json.getString("code").equals("200")) {
                        handler.sendEmptyMessage(ZHUCENOTOK);
                    } else {
                        handler.sendEmptyMessage(EXCEPYION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                }
            }
        }.start();
    }

    /**
     * 解析科类请求的数据
     *
     * @param resultke
     */
    protected void jiexikelei(String resultke) {
        // A reply without data gives an empty category list for viewMiddle.
        KeleiInfo keleiInfo = gson.fromJson(resultke, KeleiInfo.class);
        listke = keleiInfo.getData();
        if (listke == null) {
            listke = new ArrayList<>();
        }
        viewMiddle.setList(listke);
    }

    /**
     * 解析招助邻请求的数据
     *
     * @param result
     */
    protected void jiexi(String result) {
        // Parses a clinic page and applies it. Page 1 replaces listzhen and later pages append to
        // it; the method then rebuilds childlist and sets a fresh adapter.
        ZhensuosInfo zhensuosInfo = gson.fromJson(result, ZhensuosInfo.class);
        List<ZhensuosInfo.Zhensuo> newClinics = zhensuosInfo.getData();
        if (newClinics == null) {
            newClinics = new ArrayList<>();
        }
        if (page == 1) {
            listzhen.clear();
        }
        for (int i = 0; i < newClinics.size(); i++) {
            listzhen.add(newClinics.get(i));
        }
        // The empty panel depends on the whole accumulated list, so an empty later page leaves it
        // hidden.
        if (listzhen.size() == 0) {
            tishixinxi.setVisibility(View.VISIBLE);
        } else {
            tishixinxi.setVisibility(View.GONE);
        }
        childlist.clear();
        for (int i = 0; i < listzhen.size(); i++) {
            List<ZhensuosInfo.Zhensuo.BaseClincSignDTO> baselist = new ArrayList<ZhensuosInfo.Zhensuo.BaseClincSignDTO>();
            // Copies each clinic's signName and momo into new DTO objects. An inner class instance
            // needs an enclosing instance, so throwaway ZhensuosInfo and Zhensuo objects are
            // created for each copy.
            for (int j = 0; j < listzhen.get(i).getSpecialList().size(); j++) {
                ZhensuosInfo outerInfo = new ZhensuosInfo();
                ZhensuosInfo.Zhensuo outerClinic = outerInfo.new Zhensuo();
                ZhensuosInfo.Zhensuo.BaseClincSignDTO base = outerClinic.new BaseClincSignDTO();
                base.setSignName(listzhen.get(i).getSpecialList().get(j).getSignName());
                base.setMomo(listzhen.get(i).getSpecialList().get(j).getMomo());
                baselist.add(base);
            }
            childlist.add(baselist);
        }
        MyexlistAdapter adapter = new MyexlistAdapter(this, clinicListView, listzhen, childlist);
        clinicListView.setAdapter(adapter);
        // Scrolls to the first newly added row. With 20 clinics already shown and 10 new, listzhen
        // holds 30, so the position is 20, placed 40 pixels from the top; a page-1 reply gives
        // position 0.
        clinicListView.setSelectionFromTop(listzhen.size() - newClinics.size(), 40);
    }

    /**
     * Finds the title bar, tab bar and list views, and creates the three tab views over the lists
     * built in onCreate.
     */
    private void initview() {
        eliminate = (ImageView) findViewById(R.id.eliminate);
        eliminate.setOnClickListener(this);
        fujin = (LinearLayout) findViewById(R.id.fujin);
        fujin.setOnClickListener(this);
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        viewMiddle = new ViewMiddle(this, listke);
        viewLeft = new ViewLeft(this, listshi, listqu);
        viewRight = new ViewRightzhen(this);
        iv_left = (ImageView) findViewById(R.id.image_left);
        iv_right = (ImageView) findViewById(R.id.image_right);
        tv_center = (TextView) findViewById(R.id.title_text);
        exlistview = (PullToRefreshExpandableListView) findViewById(R.id.listview_zhensuo);
        // Pull-up calls listener, which loads the next page.
        exlistview.setOnRefreshListener(listener);
        exlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 关闭下拉刷新
        clinicListView = exlistview.getRefreshableView(); // 内部的列表控件
        clinicListView.setGroupIndicator(null);// 设置分组后面图标不显示
        iv_left.setImageResource(R.drawable.fanhui);
        iv_right.setImageResource(R.drawable.fangdajing);
        tv_center.setText("找事务所");
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    /**
     * Each tab view reports its choice through onRefresh, passing itself so that getPosition can
     * find its tab. The category view joins the name and id, so "A@12" later sets dprtid to 12.
     */
    private void initListener() {
        // 类别
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewMiddle, showText + "@" + distance);
            }
        });
        // 地区
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String showText) {
                onRefresh(viewLeft, showText);
            }
        });
        // 特色
        viewRight.setOnSelectListener(new ViewRightzhen.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewRight, showText);
            }
        });
    }

    private void initValue() {
        // The order here sets the tab positions used by getPosition and onRefresh: 0 region, 1
        // category, 2 tags.
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        // These texts are also the default titles; onRefresh compares them with a new choice to
        // skip repeats.
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("地区");
        mTextArray.add("类别");
        mTextArray.add("特色");
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle("地区", 0); // 默认显示地区
        expandTabView.setTitle("类别", 1);
        expandTabView.setTitle("特色", 2);
    }

    /**
     * Closes the open tab panel, then applies a choice only when it differs from the current title
     * of its tab. Each branch resets page to 1, clears isOver[0], shows the dialog and reloads the
     * list.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPosition(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            if (position == 0) {
                // The region choice is "city-district". "A-全部" sets cityName to A, sets
                // districtName to null and titles the tab A.
                String[] dizhi = showText.split("-");
                cityName = dizhi[0];
                districtName = dizhi[1];
                expandTabView.setTitle(districtName, position);
                if (districtName.equals("全部")) {
                    districtName = null;
                    expandTabView.setTitle(dizhi[0], position);
                }
                // From now on jiazai keeps the chosen city and district instead of clearing them.
                isFirst = false;
                // jiazai calls what.equals on its thread, so what must be non-null before every
                // load. "0" stands for no filter.
                if (what == null) {
                    what = "0";
                }
                page = 1;
                isOver[0] = false;
                selectDialog.show();
                jiazai();
            } else if (position == 1) {// 刷新科类
                if (what == null) {
                    what = "0";
                }
                // kelei[1] must be an integer string, because it becomes the category id.
                String[] kelei = showText.split("@");
                String keleiming = kelei[0];
                if (keleiming.equals("全部")) {
                    expandTabView.setTitle("类别", position);
                } else {
                    expandTabView.setTitle(keleiming, position);
                }
                dprtid = Integer.valueOf(kelei[1]);
                page = 1;
                isOver[0] = false;
                selectDialog.show();
                jiazai();
            } else if (position == 2) {
                // A feature tag is sent as the search text. "全部特色" clears it back to "0".
                if (showText.equals("全部特色")) {
                    what = "0";
                } else {
                    what = showText;
                }
                if (showText.equals("支付宝支付")) {
                    expandTabView.setTitle("支付宝", position);
                } else if (showText.equals("全部")) {
                    expandTabView.setTitle("特色", position);
                } else {
                    // Titles longer than four characters are cut, so "ABCDEF" shows as "ABCD".
                    if (showText.length() > 4) {
                        String show = showText.substring(0, 4);
                        expandTabView.setTitle(show, position);
                    } else {
                        expandTabView.setTitle(showText, position);
                    }
                }
                page = 1;
                isOver[0] = false;
                selectDialog.show();
                jiazai();
            }
        }
    }

    /**
     * 加载诊所列表
     */
    private void jiazai() {
        // Each call takes a new load number. handler keeps a reply only if its number still equals
        // loads, so the latest load wins when several overlap.
        final int load = ++loads;
        new Thread() {
            public void run() {
                super.run();
                // The "0" marker becomes null, so the sercheText pair carries a null value.
                if (what.equals("0")) {
                    what = null;
                }
                // Until a region is chosen, only the province is sent, and the city and district
                // from the address extra are cleared.
                if (isFirst) {
                    districtName = null;
                    cityName = null;
                }
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("provinceName", provinceName));
                nvps.add(new BasicNameValuePair("cityName", cityName));
                nvps.add(new BasicNameValuePair("districtName", districtName));
                // dprtid and the three region ids are sent as strings, which is "-1" when unset.
                nvps.add(new BasicNameValuePair("dprtid", String.valueOf(dprtid)));
                nvps.add(new BasicNameValuePair("sercheText", what));
                nvps.add(new BasicNameValuePair("provinceId", String.valueOf(provinceid)));
                nvps.add(new BasicNameValuePair("cityId", String.valueOf(cityid)));
                nvps.add(new BasicNameValuePair("districtId", String.valueOf(districtid)));
                nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
                String response = null;
                try {
                    response = HttpRequest.httprequest(UrlCommon.ZHAOZHENSUO, nvps);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // The reply goes to the main thread in the message, with this load's number.
                    if (json.getString("code").equals("200")) {
                        handler.obtainMessage(ZHUCEOK, load, 0, response).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(EXCEPYION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                }
            }
        }.start();

    }

    /**
     * Finds the tab index of a view by identity and returns -1 for any other view; onRefresh
     * ignores -1.
     */
    private int getPosition(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Back first goes to the tab bar, and the screen finishes only when onPressBack returns
        // false.
        if (!expandTabView.onPressBack()) {
            finish();
        }
    }

    /**
     * Message codes, one for each load. Each code tells handler which reply to parse and which
     * isOver slot to set.
     */
    static final int ZHUCEOK = 111; // 找诊所

    static final int ZHUCENOTOK = 112; // 定位的

    static final int ZHUCENTOK = 113; // 类别

    static final int BIAOQIAN = 114; // 标签的

    static final int ZHUCEK = 118; // 省份信息
    /**
     * 处理各网络请求的结果
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 找诊所
                // A reply to a load that a later one has replaced is dropped.
                case ZHUCEOK:
                    // A stale reply still leaves the dialog open, because isOver[0] stays false
                    // until the current load answers.
                    if (msg.arg1 != loads) {
                        break;
                    }
                    exlistview.onRefreshComplete();
                    wifi.setVisibility(View.GONE);
                    jiexi((String) msg.obj);
                    // Slot 0 is the clinic list. The dialog closes only once the other four slots
                    // are also set.
                    isOver[0] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    break;
                // 地区
                case ZHUCENOTOK:
                    // Region reply: it fills viewLeft from result and sets slot 1.
                    wifi.setVisibility(View.GONE);
                    jiexidiqu(result);
                    isOver[1] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    break;
                // 类别、
                case ZHUCENTOK:
                    // Category reply: it fills viewMiddle from resultke and sets slot 2.
                    wifi.setVisibility(View.GONE);
                    jiexikelei(resultke);
                    isOver[2] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    break;
                // 特色标签
                case BIAOQIAN:
                    // Tag reply: it fills viewRight from resultbiaoqian and sets slot 3.
                    wifi.setVisibility(View.GONE);
                    jiexibiaoqian(resultbiaoqian);
                    isOver[3] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    break;
                // 省份信息
                case ZHUCEK:
                    // Province reply: it stores sheng and sets slot 4.
                    wifi.setVisibility(View.GONE);
                    jiexisheng(resultsheng);
                    isOver[4] = true;
                    if (over()) {
                        selectDialog.dismiss();
                    }
                    break;
                // 异常处理handle解决的
                case EXCEPYION:
                    // Any failure closes the dialog even while other loads are still running. The
                    // retry button reruns all five loads.
                    selectDialog.dismiss();
                    exlistview.onRefreshComplete();
                    wifi.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_left:// 返回
                finish();
                break;
            case R.id.image_gengduo:
            // The more button and the nearby row both open the map screen with the full address.
            case R.id.fujin:// 附近
                Intent nearbyIntent = new Intent(FindClinicActivity.this, OverlayDemo.class);
                nearbyIntent.putExtra("what", address);
                startActivity(nearbyIntent);
                break;
            case R.id.linear3:
                String[] barParts = address.split("-");
                Intent barIntent = new Intent(FindClinicActivity.this, SouzhensuoActivity.class);
                // Forwards the first five address parts to the search screen. Request code 5
                // brings the search text back to onActivityResult.
                barIntent.putExtra("what", barParts[0] + "-" + barParts[1] + "-" + barParts[2] + "-" + barParts[3] + "-" + barParts[4]);
                startActivityForResult(barIntent, 5);
                break;
            case R.id.image_right:// 搜索
                String[] iconParts = address.split("-");
                Intent iconIntent = new Intent(FindClinicActivity.this, SouzhensuoActivity.class);
                iconIntent.putExtra("what", iconParts[0] + "-" + iconParts[1] + "-" + iconParts[2] + "-" + iconParts[3] + "-" + iconParts[4]);
                startActivityForResult(iconIntent, 5);
                break;
            case R.id.image_right1:// 切换
                Intent provinceIntent = new Intent(FindClinicActivity.this, ShengfenActivity.class);
                // sheng is null until the province reply is handled, in which case Gson writes
                // "null".
                provinceIntent.putExtra("json", gson.toJson(sheng));
                provinceIntent.putExtra("qufen", 1);
                startActivityForResult(provinceIntent, 2);
                break;
            case R.id.eliminate:// 清除
                // Clears the search and reloads page 1 with no text filter, keeping the region and
                // category.
                search.setText("");
                what = "0";
                page = 1;
                isOver[0] = false;
                jiazai();
                selectDialog.show();
                eliminate.setVisibility(View.GONE);
                break;
            case R.id.shezhi:
                HttpRequest.intentwifi(this);
                break;
            case R.id.jiazai:
                // Retry clears all five flags and reruns every load, so the dialog stays open
                // until all five succeed again.
                for (int i = 0; i < isOver.length; i++) {
                    isOver[i] = false;
                }
                selectDialog.show();
                if (what == null) {
                    what = "0";
                }
                jiazai();
                jiazaibiaoqian();
                jiazaikelei();
                jiazaisheng();
                jiazaixin();
                break;
        }
    }

    /**
     * 去加载科类信息
     */
    private void jiazaikelei() {
        // Requests the categories. On code "200" the reply is left in resultke and ZHUCENTOK is
        // posted.
        new Thread() {
            public void run() {
                super.run();
                try {
                    resultke = HttpRequest.httprequest(UrlCommon.KELEI, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(resultke);
                    if (json.getString("code").equals("200")) {
                        handler.sendEmptyMessage(ZHUCENTOK);
                    } else {
                        handler.sendEmptyMessage(EXCEPYION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                }
            }
        }.start();
    }

    /**
     * 当用户选择成功后执行切换动作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes are ignored when data is null, for example when the picked screen
        // returns nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 2) {
                // 改变令市区的信息
                provinceName = data.getStringExtra("sheng");
                // A new province reloads the regions and resets the city, district, category and
                // search text, then reloads the list from page 1. isFirst is left as it was.
                isOver[1] = false;
                jiazaixin();
                cityName = null;
                search.setText("");
                what = "0";
                eliminate.setVisibility(View.GONE);
                districtName = null;
                dprtid = -1;
                qiehuan.setText("切换[" + provinceName + "]");
                expandTabView.setTitle("地区", 0);
                expandTabView.setTitle("类别", 1);
                expandTabView.setTitle("特色", 2);
                page = 1;
                isOver[0] = false;
                // jiazai reads the fields on its own thread, so it starts only after they are
                // reset.
                jiazai();
                selectDialog.show();
            }
            if (requestCode == 5) {
                // The search result becomes the text filter, and an empty or missing result
                // becomes "0". The box shows the text as it was returned.
                page = 1;
                what = data.getStringExtra("what");
                search.setText(what);
                eliminate.setVisibility(View.VISIBLE);
                if (what == null || what.equals("")) {
                    what = "0";
                }
                isOver[0] = false;
                jiazai();
                selectDialog.show();
            }
        }
    }

    /**
     * 上拉加载更多
     */
    private Listener listener = new Listener();

    /**
     * Loads the next page on pull-up. It shows no dialog and leaves isOver[0] set, so the reply
     * only appends and ends the refresh.
     */
    class Listener implements PullToRefreshBase.OnRefreshListener<ExpandableListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            if (exlistview.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START && exlistview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                if (what == null) {
                    what = "0";
                }
                page++;
                jiazai();
            }
        }

    }

    /**
     * Done flags for the five loads: 0 clinic list, 1 regions, 2 categories, 3 tags, 4 provinces.
     */
    boolean[] isOver = new boolean[5];

    /**
     * Returns true only when all five loads have been handled since their flags were last cleared.
     */
    public boolean over() {
        for (int i = 0; i < isOver.length; i++) {
            if (!isOver[i]) {
                return false;
            }
        }
        return true;
    }

}
