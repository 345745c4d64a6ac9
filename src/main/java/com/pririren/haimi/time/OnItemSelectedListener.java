/*
 * Callback that receives the index of the item the user selected.
 */
package com.pririren.haimi.time;

public interface OnItemSelectedListener {

    /**
     * on item selected
     * @param index the item index
     */
    void onItemSelected(int index);
}
