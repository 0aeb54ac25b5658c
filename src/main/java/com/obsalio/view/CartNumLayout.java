/*
 * Quantity stepper built from the cart_num_control layout, with an add button, a value text and a
 * decrease button. The count is held in num, starting at 1. Once setNumListener wires the two
 * buttons, each click changes num, stores it as a string tag on this layout and shows it in the
 * value text. getCartNum reads back the displayed text, and initNum replaces only that text
 * without changing num.
 */
package com.obsalio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalio.activity.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CartNumLayout extends LinearLayout {

    private TextView my_shopping_cart_item_btn_add;

    private TextView my_shopping_cart_item_text_value;

    private TextView my_shopping_cart_item_btn_decrese;
    //定义记录数量的变量
    private int num = 1;

    public CartNumLayout(Context context) {
        super(context);
        iniView(context);
    }

    public CartNumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    /**
     * 加载布局
     *
     * @param context
     */
    private void iniView(Context context) {
        View.inflate(context, R.layout.cart_num_control, this);
        my_shopping_cart_item_btn_add = (TextView) findViewById(R.id.my_shopping_cart_item_btn_add);
        my_shopping_cart_item_text_value = (TextView) findViewById(R.id.my_shopping_cart_item_text_value);
        my_shopping_cart_item_btn_decrese = (TextView) findViewById(R.id.my_shopping_cart_item_btn_decrese);

    }

    /**
     * Returns num as it is when the listeners are attached, not any later count. Later values are
     * read through getCartNum or the view tag.
     */
    public int setNumListener(Context context) {

        my_shopping_cart_item_btn_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ++num;
                // Keeps the view tag equal to the shown count, as a String.
                setTag(num + "");
                my_shopping_cart_item_text_value.setText(num + "");
            }
        });

        my_shopping_cart_item_btn_decrese.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                --num;
                // Clamps at 1: pressing decrease while num is 1 leaves it at 1, so the count never
                // drops below one.
                if (num < 1) {
                    num = 1;
                }
                setTag(num + "");
                my_shopping_cart_item_text_value.setText(num + "");

            }
        });
        return num;
    }

    public String getCartNum() {
        return my_shopping_cart_item_text_value.getText().toString();

    }

    /**
     * 初始化数量
     *
     * @param s
     */
    public void initNum(String s) {
        // Only the displayed text changes and num keeps its old value. The next click counts from
        // num, not from s. Example: num 1, then initNum("5"), then add shows 2.
        my_shopping_cart_item_text_value.setText(s);
    }

}
