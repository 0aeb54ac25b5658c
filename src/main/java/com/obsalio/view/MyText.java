/*
 * Formats a stored string for display. subAbove cuts text longer than 230 characters to its first
 * 229 and appends six dots. setContent and setTitle prefix fixed runs of spaces as an indent. The
 * static setMargins enlarges and shifts a TextView whose text is longer than five characters.
 */
package com.obsalio.view;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 处理自定义TextView显示"......"
 */

public class MyText {

    private String content;

    public MyText(String content) {
        this.content = content;

    }

    public String subAbove() {
        String string = content;
        // Null content gives an empty string, and text of exactly 230 characters is returned
        // whole.
        if (string == null) {
            string = "";
        } else if (string.length() > 230) {
            string = content.substring(0, 229);
            StringBuffer sbu = new StringBuffer(string);
            sbu.append("......");
            string = sbu.toString();
        }
        return string;

    }

    public String setContent() {
        return "          " + content;

    }

    public String setTitle() {

        return "        " + content;

    }

    public static void setMargins(TextView tv) {

        if (tv.getText().length() > 5) {
            tv.setTextSize(20);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(70, 12, 0, 0);
            tv.setLayoutParams(lp);
        }

    }

}
