/*
 * Full-screen info page with the system bars hidden and swipe-back turned off; it closes either by
 * the close text or by the back key, both finishing with the same slide-down animation pair.
 */
package com.welnovik.heydo.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.ImmersiveHelper;

public class ActivityAboutPpm extends HdBaseActivity {
    @BindView(R.id.ppm_close)
    TextView ppmClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        setContentView(R.layout.activity_about_ppm);
        ButterKnife.bind(this);
        // The add_water_txt view is made visible only on KitKat and later; on older releases it
        // keeps the visibility set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.add_water_txt).setVisibility(View.VISIBLE);
        }

        new ImmersiveHelper(this).hideBars();
        bindCloseListener();
        applyTouchFeedback();
    }

    private void bindCloseListener() {
        ppmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is overridden right after finish, so this animation pair replaces
                // the default closing one.
                finish();
                overridePendingTransition(R.anim.translate_bottom_back_in, R.anim.translate_bottom_back_out);
            }
        });
    }

    private void applyTouchFeedback() {
        CommonUtils.addPressAlphaEffect(ppmClose);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key finishes with the custom animation; the event is
        // still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.translate_bottom_back_in, R.anim.translate_bottom_back_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
