/*
 * Handles JPush broadcasts for whichever user is stored under "name" in the "test" preferences.
 * Custom messages become local notifications, and the part of the title after "+" picks their
 * notification id. When a notification with id 11111115 arrives, it is appended to a list kept in
 * that user's own preferences file. When a notification is opened, its id picks which screen to
 * start, and the login screen is used instead if no user is stored. The stored list is
 * Java-serialised and then Base64-encoded, using the two static helpers at the end of the class.
 */
package com.example.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.activity.jiuzhen.ZixunLiaoActivity;
import com.elrovex.info.JiuzhenInfo;
import com.elrovex.info.ZixunjiluInfo;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.mainactivity.XiaoxiActivity;
import com.elrovex.view.Message;
import com.elrovex.view.ZMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * usenumber is refreshed at the top of onReceive, before any branch or processCustomMessage
     * reads it. Left empty, it routes opened notifications to LoginActivity and makes custom
     * messages be ignored.
     */
    String title, content, usenumber;
    /**
     * If String2SceneList throws, this field keeps its earlier value, which is null on a new
     * receiver, and the null check in onReceive then starts an empty list.
     */
    List<Tuisonglei> showSceneList;
    GsonBuilder builder = new GsonBuilder();
    Gson gson = builder.create();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        SharedPreferences shared = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        usenumber = shared.getString("name", "");
        // Branches compare the action with the JPush constants in turn; an action that matches
        // none of them is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            //触发展示自定义消息
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            content = bundle.getString(JPushInterface.EXTRA_ALERT);
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // Only ids of 11111115, which processCustomMessage gives to "+T" messages, are saved
            // into the user's list; other ids are only logged.
            if (notificationId == 11111115) {
                SharedPreferences userShared = context.getSharedPreferences(usenumber, Context.MODE_PRIVATE);
                // When nothing has been stored yet, deserialising this default throws. The catches
                // below swallow the error, and the null check then starts a new list.
                String liststr = userShared.getString("list", "");
                try {
                    showSceneList = String2SceneList(liststr);
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                //判断showSceneList为空就new一下
                if (showSceneList == null) {
                    showSceneList = new ArrayList<Tuisonglei>();
                }
                // A notification with no title is not added, but the list is still written back in
                // re-encoded form.
                if (title != null) {
                    Tuisonglei tuisong = new Tuisonglei();
                    tuisong.setContent(content);
                    tuisong.setTitle(title);
                    tuisong.setNotifactionId(notificationId);
                    showSceneList.add(tuisong);

                }
                // commit writes synchronously, so the updated list is persisted before onReceive
                // returns.
                SharedPreferences.Editor shareEdit = userShared.edit();
                try {
                    shareEdit.putString("list", SceneList2String(showSceneList));
                    shareEdit.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // With no stored user, opening a notification of any id leads to LoginActivity.
            // CLEAR_TOP removes any activities that sit above an existing LoginActivity in its
            // task.
            if (usenumber == null || usenumber.equals("")) {

                Intent i = new Intent(context, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(i);
            } else {
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                // 11111111 is the id processCustomMessage gives to "+F" messages. Their extras
                // JSON is parsed as Message.Extras, and its id, doctor and family fields are
                // copied into a Jilu, which is passed as the "json" extra.
                if (notificationId == 11111111) {

                    String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);


                    Message.Extras messageExtras = gson.fromJson(extras, Message.Extras.class);

                    JiuzhenInfo jiuzhenInfo = new JiuzhenInfo();

                    // Jilu is an inner, non-static class, so it can only be created through an
                    // enclosing JiuzhenInfo instance.
                    JiuzhenInfo.Jilu jilu = jiuzhenInfo.new Jilu();

                    jilu.setId(messageExtras.getId());
                    jilu.setDoctorId(messageExtras.getDoctorId());
                    jilu.setDoctorName(messageExtras.getDoctorName());
                    jilu.setFamilyId(messageExtras.getFamilyId());
                    jilu.setFamilyName(messageExtras.getFamilyName());

                    Intent i = new Intent(context, FankuiliaoActivity.class);
                    i.putExtra("json", gson.toJson(jilu));
                    // NEW_TASK is needed because a receiver's Context is not an Activity, and
                    // startActivity from outside an Activity requires it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (notificationId == 11111112) {
                    String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                    ZMessage.ZExtras zextras = gson.fromJson(extras, ZMessage.ZExtras.class);
                    ZixunjiluInfo.Zixuntiao zixuntiao = new ZixunjiluInfo().new Zixuntiao();
                    zixuntiao.setFamilyName(zextras.getFamilyName());
                    zixuntiao.setDoctorName(zextras.getDoctorName());
                    zixuntiao.setId(zextras.getId());
                    zixuntiao.setDoctorId(zextras.getDoctorId());
                    Intent i = new Intent(context, ZixunLiaoActivity.class);
                    i.putExtra("zixuntiao", gson.toJson(zixuntiao));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (notificationId == 11111115) {
                    String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                    // For titles built by processCustomMessage, the form is category, four spaces,
                    // then the third "+" part. Splitting on a single space therefore leaves the
                    // category in titles[0]; for example "预约提醒    x" gives number 1, and any
                    // unmatched category gives 4.
                    String[] titles = title.split(" ");
                    int number;
                    if (titles[0].equals("回访提醒")) {
                        number = 0;
                    } else if (titles[0].equals("预约提醒")) {
                        number = 1;
                    } else if (titles[0].equals("评价提醒")) {
                        number = 2;
                    } else if (titles[0].equals("互动消息")) {
                        number = 3;
                    } else {
                        number = 4;
                    }
                    // XiaoxiActivity receives the category index, from 0 to 4, as the int extra
                    // "name".
                    Intent i = new Intent(context, XiaoxiActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("name", number);
                    context.startActivity(i);
                }

            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // If the extra is missing, this defaults to false.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and the connection flag are stored as int and boolean, so they
            // need typed getters; every other key is read as a String.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Only runs when a user is stored. A title like "label+F", "label+Z" or "label+T+detail" is
     * turned into a local notification with id 11111111, 11111112 or 11111115 respectively. Titles
     * without "+", or with some other second part, produce nothing.
     */
    private void processCustomMessage(Context context, Bundle bundle) {

        if (usenumber == null || usenumber.equals("")) {

        } else {
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            if (title.contains("+")) {
                // The "+" has to be escaped because split takes a regular expression.
                String[] titles = title.split("\\+");
                if (titles[1].equals("F")) {
                    // "F" and "Z" messages only raise a notification while the matching activity's
                    // static isForeground flag is false.
                    if (!FankuiliaoActivity.isForeground) {
                        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                        JPushLocalNotification ln = new JPushLocalNotification();
                        ln.setBuilderId(0);
                        ln.setContent(message);
                        ln.setTitle(titles[0]);
                        ln.setNotificationId(11111111);
                        // The broadcast time is set one second ahead so the notification appears
                        // almost at once.
                        ln.setBroadcastTime(System.currentTimeMillis() + 1000);
                        // The original extras JSON is carried into the notification so that
                        // onReceive can parse it when the notification is opened.
                        ln.setExtras(extras);
                        JPushInterface.addLocalNotification(context, ln);
                    }
                } else if (titles[1].equals("Z")) {
                    if (!ZixunLiaoActivity.isForeground) {
                        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                        JPushLocalNotification ln = new JPushLocalNotification();
                        ln.setBuilderId(0);
                        ln.setContent(message);
                        ln.setTitle(titles[0]);
                        ln.setNotificationId(11111112);
                        ln.setBroadcastTime(System.currentTimeMillis() + 1000);
                        ln.setExtras(extras);
                        JPushInterface.addLocalNotification(context, ln);
                    }
                } else if (titles[1].equals("T")) {
                    //提醒消息的处理

                    SharedPreferences shared = context.getSharedPreferences(usenumber, Context.MODE_PRIVATE);
                    // Each "T" message raises one per-user counter picked by category: fz, yy, fs
                    // or pj, or xt for anything else. For example, the first "回访提醒" moves fz from
                    // 0 to 1.
                    SharedPreferences.Editor shareEdit = shared.edit();
                    int fz = shared.getInt("fz", 0);
                    int yy = shared.getInt("yy", 0);
                    int fs = shared.getInt("fs", 0);
                    int xt = shared.getInt("xt", 0);
                    int pj = shared.getInt("pj", 0);
                    if (titles[0].equals("回访提醒")) {
                        shareEdit.putInt("fz", fz + 1);
                    } else if (titles[0].equals("预约提醒")) {
                        shareEdit.putInt("yy", yy + 1);
                    } else if (titles[0].equals("互动消息")) {
                        shareEdit.putInt("fs", fs + 1);
                    } else if (titles[0].equals("评价提醒")) {
                        shareEdit.putInt("pj", pj + 1);
                    } else {
                        shareEdit.putInt("xt", xt + 1);
                    }
                    // The counters are committed before the notification is scheduled.
                    shareEdit.commit();
                    String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                    JPushLocalNotification ln = new JPushLocalNotification();
                    ln.setBuilderId(0);
                    ln.setContent(message);
                    // Needs a third "+" part. The title joins the category and that part with four
                    // spaces, which the open handler later splits on to get the category back.
                    ln.setTitle(titles[0] + "    " + titles[2]);
                    ln.setNotificationId(11111115);
                    ln.setBroadcastTime(System.currentTimeMillis() + 1000);
                    JPushInterface.addLocalNotification(context, ln);
                }
            }
        }

    }

    /**
     * 将String还原为一个List<Tuisonglei>对象
     *
     * @param SceneListString
     * @return List<Tuisonglei> SceneList
     * @throws StreamCorruptedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static List<Tuisonglei> String2SceneList(String SceneListString)
            throws StreamCorruptedException, IOException, ClassNotFoundException {
        // Undoes SceneList2String: it decodes the Base64 text and reads a single serialised
        // object. The cast to List<Tuisonglei> is unchecked, and read errors surface as the
        // declared exceptions.
        byte[] bytes = Base64.decode(SceneListString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        List<Tuisonglei> SceneList = (List<Tuisonglei>) objectInputStream.readObject();
        objectInputStream.close();
        return SceneList;
    }

    /**
     * 将List<Tuisonglei>对象序列化为一个String
     *
     * @param SceneList
     * @return String SceneListString
     * @throws IOException
     */
    public static String SceneList2String(List<Tuisonglei> SceneList) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        // Every element has to be Serializable, or writeObject throws NotSerializableException,
        // which is an IOException.
        objectOutputStream.writeObject(SceneList);

        // Base64.DEFAULT inserts line breaks, and the decode in String2SceneList accepts them.
        String SceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return SceneListString;
    }
}
