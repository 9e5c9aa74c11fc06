// Stand-in for the full-screen ad service: not the real ad library. show() covers the screen with
// a plain "Ad" panel that a touch closes; nothing is fetched.
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Fullscreen {
    private final Activity mActivity;

    public Fullscreen(String appId, Activity activity) {
        mActivity = activity;
    }

    public void show() {
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(mActivity);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.show();
    }
}
