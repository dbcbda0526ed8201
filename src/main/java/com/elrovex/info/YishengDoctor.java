package com.elrovex.info;

import java.util.List;

/**
 * Judgements of a doctor under one sign, from judgeController.do?getJudgeUsefulBySignEx.
 */
public class YishengDoctor {
	private List<YishengPingInfo.Yishengping.UserJudgeListDTO> data;

	public List<YishengPingInfo.Yishengping.UserJudgeListDTO> getData() {
		return data;
	}
}
