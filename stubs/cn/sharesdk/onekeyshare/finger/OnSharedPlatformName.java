// Stand-in for the share module's callback telling which platform was picked in SharePopupWindow.
package cn.sharesdk.onekeyshare.finger;

public interface OnSharedPlatformName {
	void platName(String platName);
}
