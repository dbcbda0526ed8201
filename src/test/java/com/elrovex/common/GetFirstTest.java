package com.elrovex.common;

import static org.junit.Assert.assertEquals;

import com.elrovex.clinic.ClinicTest;

import org.junit.Test;

public class GetFirstTest extends ClinicTest {

	@Test
	public void givesOneInitialPerCharacter() {
		assertEquals("GXY", GetFirst.getPYIndexStr("高血压", true));
		assertEquals("yzjptc", GetFirst.getPYIndexStr("腰椎间盘突出", false));
		// Letters stay letters; the first and last first-level characters and the edges of a short
		// range (o: 哦..偶, then p: 啪) keep their own initials.
		assertEquals("XGAZOOP", GetFirst.getPYIndexStr("x光啊座哦偶啪", true));
		// Digits, second-level characters (亍, 吖) and others have no initial.
		assertEquals("#N##", GetFirst.getPYIndexStr("3年亍吖", true));
	}
}
