// Stand-in for FlycoDialog's listener of a MaterialDialog's right button.
package com.flyco.dialog.listener;

public interface OnBtnRightClickL {
	void onBtnRightClick();
}
