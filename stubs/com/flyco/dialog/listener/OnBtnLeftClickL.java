// Stand-in for FlycoDialog's listener of a MaterialDialog's left button.
package com.flyco.dialog.listener;

public interface OnBtnLeftClickL {
	void onBtnLeftClick();
}
