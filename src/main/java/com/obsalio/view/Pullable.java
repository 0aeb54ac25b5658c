package com.obsalio.view;

/**@Description：
 * 定义Pullable接口，listView,scrollView,webView等控件只需实现该接口，
 * 就可以完成下拉刷新和上拉加载的功能
 */
public interface Pullable {
    /**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果控件可以进行下拉；否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上接功能可以直接return false
	 * 
	 * @return true如果控件可以进行上接；否则返回false
	 */
	boolean canPullUp();
}
