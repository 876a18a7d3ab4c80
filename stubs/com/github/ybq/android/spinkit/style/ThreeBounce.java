// Stand-in for Android-SpinKit (com.github.ybq.android.spinkit), written from this project's
// callers. Not the real library. Three dots in a row that grow and shrink one after another.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ThreeBounce extends Sprite {

    @Override
    protected long getCycleDuration() {
        return 1400;
    }

    @Override
    protected void drawShapes(Canvas canvas, Rect bounds, float phase, Paint paint) {
        float cell = bounds.width() / 3f;
        float maxRadius = Math.min(cell, bounds.height()) / 2f;
        float cy = bounds.exactCenterY();
        for (int i = 0; i < 3; i++) {
            float p = childPhase(phase, i * 0.12f);
            // scale 0 -> 1 over the first 40 % of the cycle, back to 0 by 80 %, then rests
            float scale = p < 0.4f ? p / 0.4f : (p < 0.8f ? (0.8f - p) / 0.4f : 0f);
            if (scale > 0f) {
                canvas.drawCircle(bounds.left + cell * (i + 0.5f), cy, maxRadius * scale, paint);
            }
        }
    }
}
