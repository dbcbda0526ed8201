/*
 * Handles login: it prefills the form from the "test" preferences, sends the typed phone and
 * password to the login URL on a worker thread, and reports the result to a main-thread handler by
 * message code. On success the response is parsed for id and familyId, a push tag is registered,
 * the profile is fetched on another thread and the login mode is saved. On a rejection a per-phone
 * preferences file counts misses and locks the phone for an hour after five. A failed request
 * shows a wifi panel whose buttons open settings or recheck the network.
 */
package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.jpushdemo.ExampleUtil;
import com.example.searchactivity.FuwuActivity2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.UsersInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends Activity implements OnClickListener {

    private TextView     tv_registerTextView;
    private ImageView    title_Left_ImageView;
    private ImageView    title_RightImageView;
    private TextView     title_TextView;
    private Button       loginButton;
    private EditText     phoneEdit;
    private EditText     passwordEdit;
    CheckBox             rememberBox, autoLoginBox;
    String               rememberedPhone, rememberedPwd;
    /**
     * Raw profile response, written by the jiazaiuser worker thread and parsed on the main thread
     * when ZHUCEOKKK arrives.
     */
    String               resultuser;
    /**
     * Set when login is clicked; it also names the per-phone preferences file that holds the miss
     * count under "number" and the last miss time under "time".
     */
    String               phoneNumber;
    RelativeLayout       wifi;
    TextView             shezhi, rjia;
    /**
     * Written by the login worker before it sends ZHUCEOK, so the handler reads the finished
     * response.
     */
    private String             loginResponse;
    TextView             wangjimima_textview;
    /**
     * Misses read from the per-phone file; the value 5 means the phone is locked.
     */
    int                  failCount = 0;
    /**
     * Time of the last miss in milliseconds, used both for lock expiry and for the
     * remaining-minutes message.
     */
    long                 time;
    Gson gson;
    GsonBuilder builder;
    /**
     * Mode as written by remember: 1 for remember plus auto-login, 2 for remember only, 0 for
     * neither.
     */
    int                  islogin;
    private static final int     MSG_SET_ALIAS          = 1001;
    private static final int     MSG_SET_TAGS           = 1002;
    /**
     * Handler codes for outcomes: ZHUCEOK login accepted, ZHUCENOTOK login rejected, ZHUCEOKKK
     * profile fetched, EXCEPYION a request threw.
     */
    private static final int     EXCEPYION              = 181;
    static final int             ZHUCEOK                = 111;
    static final int             ZHUCENOTOK             = 112;
    static final int             ZHUCEOKKK              = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_denglu);
        builder = new GsonBuilder();
        gson = builder.create();
        wifi = (RelativeLayout) findViewById(R.id.relatwifi);
        shezhi = (TextView) findViewById(R.id.shezhi);
        rjia = (TextView) findViewById(R.id.jiazai);
        shezhi.setOnClickListener(this);
        rjia.setOnClickListener(this);
        rememberBox = (CheckBox) findViewById(R.id.check);
        autoLoginBox = (CheckBox) findViewById(R.id.check1);
        // While auto-login is checked, remember is forced on and made unclickable, so auto-login
        // without remember cannot be chosen from the form.
        autoLoginBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rememberBox.setClickable(false);
                    rememberBox.setChecked(true);
                } else {
                    rememberBox.setClickable(true);
                }
            }
        });

        // Missing keys come back as empty strings or 0, which leaves the form blank in initView.
        SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
        rememberedPhone = sharedPreferences.getString("name1", "");
        rememberedPwd = sharedPreferences.getString("pwd1", "");
        islogin = sharedPreferences.getInt("islogin", 0);

        initTitle();
        initView();
    }

    /**
     * Code 0 is success; 6002 is treated as a timeout and, only while connected, a message
     * carrying the alias is queued for 1000 * 60 = 60000 ms later; other codes only build a log
     * string.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // 超时，60秒后重试
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }

        }

    };

    /**
     * Same handling as the alias callback, but the retry resends MSG_SET_TAGS with the tag set,
     * and the handler passes it back to setAliasAndTags, so timeouts keep retrying every 60 s
     * while the device stays connected.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // 超时，60秒后重试
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }
        }

    };

    /**
     * Created on the activity's main thread, so results posted from the worker threads are handled
     * where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ZHUCEOK:
                    wifi.setVisibility(View.GONE);
                    // A success clears this phone's miss count before parsing; finish() closes the
                    // screen right after jiexi starts the profile thread, which still posts
                    // ZHUCEOKKK to this handler.
                    getSharedPreferences(phoneNumber, MODE_PRIVATE).edit().putInt("number", 0).commit();
                    jiexi(loginResponse);
                    finish();
                    break;
                case ZHUCENOTOK:
                    wifi.setVisibility(View.GONE);
                    SharedPreferences    mySharedPreferences = getSharedPreferences(phoneNumber, MODE_PRIVATE);
                    SharedPreferences.Editor editor              = mySharedPreferences.edit();
                    // Each rejection adds one and stamps the time; for example the third rejection
                    // stores 3 and shows 5 - 3 = 2 tries left, and at 5 onClick treats the phone
                    // as locked.
                    int count = mySharedPreferences.getInt("number", 0) + 1;
                    editor.putInt("number", count);
                    editor.putLong("time", System.currentTimeMillis());
                    editor.commit();
                    if (count == 5) {
                        Toast.makeText(LoginActivity.this, "由于您连续5次输错账户名或密码，账号已被锁定，请于一个小时之后再试。", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Toast.makeText(LoginActivity.this, "账户名或密码不正确，您还可以再试" + (5 - count) + "次", Toast.LENGTH_LONG).show();
                        return;
                    }
                case ZHUCEOKKK:
                    wifi.setVisibility(View.GONE);
                    // Gender 0 is stored as 男 and 1 as 女; any other value stores null under "gen",
                    // next to the nickname and birthday in the "test" file.
                    UsersInfo usersInfo = gson.fromJson(resultuser, UsersInfo.class);
                    UsersInfo.Userinfo userInfo = usersInfo.getData();
                    SharedPreferences    profilePrefs = getSharedPreferences("test", MODE_PRIVATE);
                    SharedPreferences.Editor profileEditor              = profilePrefs.edit();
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
                case EXCEPYION:
                    wifi.setVisibility(View.VISIBLE);
                    break;
                case MSG_SET_TAGS:
                    // Sets tags only, with a null alias, and reuses mTagsCallback so a timeout
                    // comes back here through a delayed message.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };

    /**
     * The response must hold a "data" string that is itself JSON with integer id and familyId; any
     * parse failure is caught and printed, and then no tag, profile fetch or save happens. The
     * saved mode follows the boxes: both checked gives 1, remember only gives 2, neither gives 0.
     */
    protected void jiexi(String loginResponse) {
        try {
            JSONObject jsonObject = new JSONObject(loginResponse);
            String data = jsonObject.getString("data");
            JSONObject dataObject = new JSONObject(data);
            final int id = dataObject.getInt("id");
            int familyId = dataObject.getInt("familyId");
            setTag(id);
            jiazaiuser(id);
            if (rememberBox.isChecked() && autoLoginBox.isChecked()) {
                remember(id, familyId,1);
            } else if (rememberBox.isChecked() && !autoLoginBox.isChecked()) {
                remember(id,familyId,2);
            } else if (!rememberBox.isChecked() && !autoLoginBox.isChecked()) {
                remember(id,familyId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile for id on a new thread; a "200" code in the response posts ZHUCEOKKK,
     * and an exception from the request posts EXCEPYION.
     */
    private void jiazaiuser(final int id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("id", String.valueOf(id)));
                try {
                    resultuser = HttpRequest.httprequest(UrlCommon.GERENZHONGXIN, nvps);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPYION);
                }
                try {
                    JSONObject jsonObject = new JSONObject(resultuser);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        handler.sendEmptyMessage(ZHUCEOKKK);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();

    }

    private void setTag(int id) {
        // The tag is "S" plus the id, so id 42 gives "S42"; splitting on commas yields that single
        // item, and an invalid item returns without sending anything.
        String tag = "S" + String.valueOf(id);
        if (!TextUtils.isEmpty(tag)) {
            String[] sArry = tag.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArry) {
                if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }
            handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
        }

    }

    /**
     * Stores the typed phone, the password only when islogin is nonzero and an empty string
     * otherwise, id and familyId as strings, and the mode, all in the "test" file whose "name"
     * FoundActivity reads.
     */
    protected void remember(int id,int familyId, int islogin) {
        SharedPreferences  mySharedPreferences = getSharedPreferences("test", MODE_PRIVATE);
        SharedPreferences.Editor editor              = mySharedPreferences.edit();
        editor.putString("name", phoneEdit.getText().toString());
        editor.putString("pwd", islogin != 0 ? passwordEdit.getText().toString() : "");
        editor.putString("id", String.valueOf(id));
        editor.putString("familyId", String.valueOf(familyId));
        editor.putInt("islogin", islogin);
        editor.commit();
    }

    /**
     * The title bar's left icon becomes a back arrow that finishes the screen through onClick, and
     * the right icon is hidden.
     */
    private void initTitle() {
        title_Left_ImageView = (android.widget.ImageView) findViewById(R.id.image_left);
        title_RightImageView = (android.widget.ImageView) findViewById(R.id.image_right);
        title_TextView = (android.widget.TextView) findViewById(R.id.title_text);
        title_Left_ImageView.setImageResource(R.drawable.fanhui);
        title_RightImageView.setVisibility(View.GONE);
        title_TextView.setText("登录");
        title_Left_ImageView.setOnClickListener(this);
    }

    private void initView() {
        tv_registerTextView = (TextView) findViewById(R.id.register_denglu);
        phoneEdit = (EditText) findViewById(R.id.tele_phone_denglu);
        passwordEdit = (EditText) findViewById(R.id.password_denglu);
        // Prefills both fields only when a remembered phone was read in onCreate.
        if (rememberedPhone != null && rememberedPhone != "") {
            phoneEdit.setText(rememberedPhone);
            passwordEdit.setText(rememberedPwd);
        }

        loginButton = (Button) findViewById(R.id.denglu_denglu);
        tv_registerTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        //忘记密码
        wangjimima_textview = (TextView) findViewById(R.id.wangjimima_textview);
        wangjimima_textview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_left:
                finish();
                break;
            case R.id.shezhi:
                HttpRequest.intentwifi(LoginActivity.this);
                break;
            case R.id.jiazai:
                if (!HttpRequest.isNetworkAvailable(LoginActivity.this)) {
                    wifi.setVisibility(View.VISIBLE);
                } else {
                    wifi.setVisibility(View.GONE);
                }
                break;
            case R.id.denglu_denglu:
                // Without a network only the wifi panel appears and no request is sent.
                if (!HttpRequest.isNetworkAvailable(LoginActivity.this)) {
                    wifi.setVisibility(View.VISIBLE);
                } else {
                    phoneNumber = phoneEdit.getText().toString();
                    final String password = passwordEdit.getText().toString();
                    if (phoneNumber != null && !(phoneNumber.equals("")) && password != null && !(password.equals(""))) {
                        SharedPreferences mySharedPreferences = getSharedPreferences(phoneNumber, MODE_PRIVATE);
                        failCount = mySharedPreferences.getInt("number", 0);
                        // A locked phone unlocks once 60 * 60 * 1000 = 3600000 ms have passed
                        // since the last miss; the reset is written back to the file so the next
                        // click also starts at 0.
                        if (failCount == 5) {
                            time = mySharedPreferences.getLong("time", 0);
                            if (System.currentTimeMillis() - time >= 60 * 60 * 1000) {
                                failCount = 0;
                                mySharedPreferences.edit().putInt("number", 0).commit();
                            }
                        }
                        if (failCount != 5) {
                            // The request runs off the main thread; only the "code" field decides
                            // the result, "200" versus anything else, and a response that cannot
                            // be parsed is printed with no message sent.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                    nvps.add(new BasicNameValuePair("PhoneNumber", phoneNumber));
                                    nvps.add(new BasicNameValuePair("Pwd", password));
                                    try {
                                        loginResponse = HttpRequest.httprequest(UrlCommon.LOGIN, nvps);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(EXCEPYION);
                                        return;
                                    }
                                    try {
                                        JSONObject json = new JSONObject(loginResponse);
                                        String code = json.getString("code");
                                        if (code.equals("200")) {
                                            handler.sendEmptyMessage(ZHUCEOK);
                                        } else {
                                            handler.sendEmptyMessage(ZHUCENOTOK);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                };
                            }.start();
                        } else {
                            // Remaining minutes use integer division: 25 min 30 s after the last
                            // miss, 1530000 / 60000 = 25, so 60 - 25 = 35 is shown.
                            Toast.makeText(LoginActivity.this, "账号锁定中，请于" + (60 - (System.currentTimeMillis() - time) / 60000) + "分钟后再次登录", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "请输入账号或密码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.register_denglu:
                Intent intent = new Intent(LoginActivity.this, FuwuActivity2.class);
                startActivity(intent);
                // Opens FuwuActivity2 and finishes this screen, so back does not return to login.
                finish();
                break;
            case R.id.wangjimima_textview:
                String haoma;
                // Passes whatever phone was typed to WangjiActivity under the extra "haoma", or an
                // empty string, then finishes this screen.
                if (phoneEdit.getText() == null) {
                    haoma = "";
                } else {
                    haoma = phoneEdit.getText().toString();
                }
                Intent forgotIntent = new Intent(LoginActivity.this, WangjiActivity.class);
                forgotIntent.putExtra("haoma", haoma);
                startActivity(forgotIntent);
                finish();
                break;
        }
    }
}
