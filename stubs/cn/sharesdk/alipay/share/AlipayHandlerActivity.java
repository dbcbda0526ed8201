// Stand-in for ShareSDK's AlipayHandlerActivity (a share service, not rebuilt): the screen Alipay
// returns to after a share; with no Alipay share there is nothing to handle, so it closes at once.
package cn.sharesdk.alipay.share;

import android.app.Activity;
import android.os.Bundle;

public class AlipayHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
