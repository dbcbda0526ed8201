/*
 * Empty subclass of ShareSDK's Alipay handler activity, so all its behaviour is inherited.
 */
package com.elrovex.clinic.apshare;

import cn.sharesdk.alipay.share.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity{}
