// Stand-in for Android-SpinKit (com.github.ybq.android.spinkit), written from this project's
// callers. Not the real library. Twelve dots on a ring; a wave of growing dots runs around it.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {

    private static final int DOTS = 12;

    @Override
    protected long getCycleDuration() {
        return 1200;
    }

    @Override
    protected void drawShapes(Canvas canvas, Rect bounds, float phase, Paint paint) {
        float half = Math.min(bounds.width(), bounds.height()) / 2f;
        float dotRadius = half * 0.15f;
        float ringRadius = half - dotRadius;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        for (int i = 0; i < DOTS; i++) {
            float p = childPhase(phase, i / (float) DOTS);
            // scale 0 -> 1 -> 0 over the cycle
            float scale = p < 0.5f ? p * 2f : (1f - p) * 2f;
            if (scale <= 0f) {
                continue;
            }
            double angle = Math.toRadians(i * 360.0 / DOTS);
            float x = cx + (float) (ringRadius * Math.sin(angle));
            float y = cy - (float) (ringRadius * Math.cos(angle));
            canvas.drawCircle(x, y, dotRadius * scale, paint);
        }
    }
}
