/*
 * Shows a layout resource in a dialog window pinned to the bottom-right, at full screen width and
 * half the screen height plus 120 dp. The screen size is read once at construction. onCreate sets
 * the layout and window size, then passes the dialog to the BottomView callback so the caller can
 * set up the child views. getViews must be called before the dialog is first shown.
 */
package com.obsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obsalio.util.DensityUtils;
import com.obsalio.util.ScreenUtils;

/**
 * 自定义的dialog
 */

public class CartBottomDialog extends Dialog {


    /**
     * Receives the dialog after its content view and window size are set.
     */
    public interface BottomView {


        void init(Dialog dialog);

    }

    private BottomView bottomView;
    private int contentView;
    private int width;
    private int height;
    private Window dialogWindow;

    public CartBottomDialog(Context context) {
        super(context);

    }

    public CartBottomDialog(Context context, int themeResId, int layout) {
        super(context, themeResId);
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
        // Example: a 1920 px high screen where 120 dp converts to 360 px gives 960 + 360 = 1320
        // px.
        lp.height = height * 1 / 2 + DensityUtils.dp2px(getContext(), 120);//设置高度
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
