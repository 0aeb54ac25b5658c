/*
 * Shows a layout resource in a dialog pinned to the bottom-right of the screen, at full screen
 * width, a fixed 200 px height and 90% window opacity. The screen width is read at construction.
 * onCreate sets the layout and window attributes, then passes the dialog to the BottomView
 * callback to set up its views. getViews must be called before the dialog is first shown.
 */
package com.obsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obsalio.util.ScreenUtils;

/**
 * 自定义的dialog
 */

public class PicBottomDialog extends Dialog {

    private int contentView;
    private int width;
    private int height;
    private Window dialogWindow;

    public interface BottomView {

        void init(Dialog dialog);

    }

    private BottomView bottomView;

    public PicBottomDialog(Context context) {
        super(context);
    }

    /***
     * 自定义风格dialog
     *
     * @param context
     * @param resId   style
     * @param layout  布局
     */
    public PicBottomDialog(Context context, int resId, int layout) {
        super(context, resId);
        this.contentView = layout;
        this.width = ScreenUtils.getScreenWidth(context);
        this.height = ScreenUtils.getScreenHeight(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);//将布局设置给Dialog
        dialogWindow = getWindow();//获取Dialog所在的窗体
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.RIGHT);//设置Dialog从窗体底部弹出
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;//设置X坐标
        lp.y = 0;//设置Y坐标
        lp.width = width;//设置宽度
        // The height is in raw pixels, not dp, so its physical size varies with screen density.
        lp.height = 200;//设置高度
        // An alpha of 0.9 makes the whole window, content included, slightly see-through.
        lp.alpha = 0.9f;

        dialogWindow.setAttributes(lp);
        initViews();
    }

    private void initViews() {

        // Needs a BottomView registered through getViews before onCreate runs.
        bottomView.init(this);

    }

    public void getViews(BottomView bottomView) {

        this.bottomView = bottomView;

    }

}
