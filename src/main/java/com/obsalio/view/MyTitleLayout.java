/*
 * Title bar built from the public_title layout, with a centered title text and a back image on the
 * left. The two-argument constructor, used when the view is inflated from XML, reads the titletext
 * attribute of the MyTextView styleable and shows it. The three-argument constructor does not read
 * it. setBackListener makes the back image finish the given activity.
 */
package com.obsalio.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.activity.R;

public class MyTitleLayout extends RelativeLayout {

    private TextView mTitle;
    private ImageView mBack;

    public MyTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        iniView(context);
    }

    public MyTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
        // A missing titletext attribute gives null text. The TypedArray is recycled right after
        // reading, as TypedArray requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
        String text = typedArray.getString(R.styleable.MyTextView_titletext);

        setTextTitle(text);
        typedArray.recycle();
    }

    private void iniView(Context context) {
        inflate(context, R.layout.public_title, this);
        mTitle = (TextView) findViewById(R.id.title_txt_center);
        mBack = (ImageView) findViewById(R.id.title_img_left);
    }

    public void setTextTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setBackListener(final Activity activity) {
        // Looks the image up again and skips wiring when the layout has no view with that id.
        mBack = (ImageView) findViewById(R.id.title_img_left);
        if (mBack != null) {
            mBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
}
