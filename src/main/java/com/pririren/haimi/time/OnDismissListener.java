/*
 * Callback with a single method that is handed an arbitrary object when something is dismissed.
 */
package com.pririren.haimi.time;

public interface OnDismissListener {
    
    void onDismiss(Object o);
}
