/*
 * Dialog that shows a caller-given layout resource with a caller-given theme, then passes itself
 * to the registered CostomView callback from onCreate so the caller can set up its views.
 * registerViews must be called before the dialog is first shown.
 */
package com.obsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 自定义的dialog
 */

public class CustomDialog extends Dialog {
    private CostomView costomView;
    private int contentView;

    public CustomDialog(Context context) {
        super(context);
    }

    /***
     * 自定义风格dialog
     *
     * @param context
     * @param resId   style
     * @param layout  布局
     */
    public CustomDialog(Context context, int resId, int layout) {
        super(context, resId);
        this.contentView = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);//将布局设置给Dialog

        initViews();
    }

    public void initViews() {
        costomView.init(this);
    }

    public void registerViews(CostomView costomView) {
        this.costomView = costomView;
    }

    /**
     * Receives the dialog right after its content view is set.
     */
    public interface CostomView {
        void init(Dialog dialog);
    }
}
