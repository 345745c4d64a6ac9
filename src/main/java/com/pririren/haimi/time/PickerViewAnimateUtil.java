/*
 * Maps a gravity value to a slide animation resource, choosing slide-in or slide-out by the flag.
 */
package com.pririren.haimi.time;

import android.view.Gravity;

import com.pririren.haimi.R;

public class PickerViewAnimateUtil {

    /**
     * Returned for every gravity other than BOTTOM; for example, Gravity.TOP gives -1.
     */
    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int animationRes = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                animationRes = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return animationRes;
    }
}
