package com.obsalio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyGoodsListViewPage extends ViewPager {

   /*
   *自定义ViewPager，使ViewPager自适应子view的高度
   */
   public MyGoodsListViewPage(Context context,AttributeSet attrs) {

       super(context, attrs);
   }

   public MyGoodsListViewPage(Context context) {
       super(context);
   }

   /**
    * The incoming height spec is ignored. The pages are laid in with a large AT_MOST bound,
    * Integer.MAX_VALUE >> 2, that still fits the 30-bit size field of a MeasureSpec; then each
    * page is measured at its own height, and the pager is measured again as AT_MOST the tallest.
    * The width spec passes through unchanged.
    */
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       //AT_MOST类型 ViewPage高度根据里面的内容区宽高决定的
       int mode_new=MeasureSpec.AT_MOST;
       /***
        *MeasureSpec是Measure规格，Measure规格包含两个信息：mode和size。
        *+MeasureSpec的size部分(即MeasureSpec.getSize(spec))一般直接作为View的测量结果（即带入View的onMeasure方法中），
        *既是测量规格的大小 作为自己的度量大小 故用MeasureSpec.getSize()。
        *+MeasureSpec中包含的mode类型
        *（1）UNSPECIFIED：未指定尺寸。
        *（2）EXACTLY：固定尺寸。如具体的数字（100dp），或者占屏幕百分比blabla。
        *（3）AT_MOST：最大尺寸。比如wrap_content，或者match_parent。*/

       //以最大可用尺寸和AT_MOST模式构成高度的测量规范
       int heightMeasureSpec_new = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, mode_new);
       //指定当前测量的尺寸规范（由测量的宽度和测量的尺寸组成）
       super.onMeasure(widthMeasureSpec, heightMeasureSpec_new);
       int height = 0;
       for (int i = 0; i < getChildCount(); i++) {
           getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
           height = Math.max(height, getChildAt(i).getMeasuredHeight());
       }
       super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode_new));
   }

}
