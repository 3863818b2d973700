/*
 * Draws a tintable bubble background from two drawable resources, a mask and a shadow, that are
 * always sized together. Bounds set on this drawable go to both layers, and padding comes from the
 * mask alone.
 */
package app.bubble;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belranix.appvectorgps.R;

/**
 * Bubble background: the mask is filled with {@link #tintColor} and the shadow is drawn on top.
 */
public class BubbleDrawable extends Drawable {

    public final Drawable maskDrawable;
    public final Drawable shadowDrawable;
    /**
     * Can be changed directly, and the change takes effect on the next draw.
     */
    public int tintColor = Color.WHITE;             // ARGB

    public BubbleDrawable(Resources res) {
        maskDrawable = res.getDrawable(R.drawable.amu_bubble_mask);
        shadowDrawable = res.getDrawable(R.drawable.amu_bubble_shadow);
    }

    @Override
    public void draw(Canvas canvas) {
        maskDrawable.draw(canvas);
        // SRC_IN keeps the alpha the mask has already drawn and replaces its color, so the tint
        // follows the mask's shape.
        canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
        // Drawn last so that the shadow itself is not tinted.
        shadowDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int i) {
        // Alpha and color filters are not supported, so callers must not use them.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect rect) {
        return maskDrawable.getPadding(rect);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        maskDrawable.setBounds(left, top, right, bottom);
        shadowDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        maskDrawable.setBounds(bounds);
        shadowDrawable.setBounds(bounds);
    }
}
