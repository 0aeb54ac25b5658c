/*
 * Callbacks for a scrolling view reaching its bottom or top edge.
 */
package com.obsalio.view;

public interface OnBorderListener {

    /*滑到底*/
    public void onBottom();

    /*滑到顶*/
    public void onTop();

}
