package com.elrovex.activity.jiuzhen;

import android.media.MediaPlayer;
import android.widget.BaseAdapter;

import com.elrovex.adapter.ZhenliaoAdapter;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.JiuzhenInfo;
import com.elrovex.info.LiaotianInfo;

import java.util.List;

/**
 * 反馈交流: the feedback chat of one visit ("json" extra, a JiuzhenInfo.Jilu as JSON) with its doctor:
 * ZixunLiaoActivity's chat on the feedback endpoints, with ZhenliaoAdapter.
 */
public class FankuiliaoActivity extends ZixunLiaoActivity {
	/**
	 * True while the chat is shown; MyReceiver then raises no notification for its pushes.
	 */
	public static boolean isForeground = false;

	ZhenliaoAdapter zhenliao;

	{
		idName = "dcId";
		urls = new String[] { UrlCommon.ZHENHOULIAOTIANJILU, UrlCommon.ZHENHOULIAOTIANJILUNEW, UrlCommon.ZHENHOULIAOJILU };
	}

	@Override
	String chat() {
		JiuzhenInfo.Jilu jilu = gson.fromJson(getIntent().getStringExtra("json"), JiuzhenInfo.Jilu.class);
		chatId = jilu.getId();
		doctorId = jilu.getDoctorId();
		return jilu.getDoctorName();
	}

	@Override
	BaseAdapter newAdapter() {
		return zhenliao = new ZhenliaoAdapter(this, list);
	}

	@Override
	void add(List<LiaotianInfo.Liaotian> part, int n) {
		zhenliao.setList(part, n);
	}

	@Override
	MediaPlayer player() {
		return zhenliao.getPlayer();
	}

	@Override
	void shown(boolean on) {
		isForeground = on;
	}

	@Override
	boolean shown() {
		return isForeground;
	}
}
