// Stand-in for the share module's one-step share: no share service is reachable, so it reports success at once.
package cn.sharesdk.onekeyshare.finger;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class FingerShare {
	private static final int ACTION_SHARE = 9;

	public void zdOnekeyShare(Context context, String platName, String title, String url, String content,
			String imageUrl, PlatformActionListener listener) {
		if (listener == null) {
			return;
		}
		Platform platform = new Platform(platName);
		if (platName == null || platName.isEmpty()) {
			listener.onError(platform, ACTION_SHARE, new IllegalArgumentException("no platform"));
		} else {
			listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
