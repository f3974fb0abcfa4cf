/*
 * Renders a fixed icon drawable as an inline text span whose reported line metrics and drawing
 * position both centre the icon vertically.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.quameza.clean.memory.security.speed.R;

public final class IgnoreIconSpan extends ImageSpan {

    public IgnoreIconSpan(Context context) {
        super(context, R.drawable.ic_menu_ignore_list);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect bounds = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = bounds.bottom - bounds.top;

            // The line metrics span exactly the icon height, shifted up by a quarter of the font
            // height: a 40 px icon with a 24 px font gives ascent -26 and descent 14.
            int top = drHeight/2 - fontHeight/4;
            int bottom = drHeight/2 + fontHeight/4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        // The width is taken as bounds.right, which equals the icon width only when the bounds
        // start at left 0.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Centres the icon in the line box: top 0, bottom 60 and a 40 px icon translate by 10.
        // Save and restore keep the translation off later drawing.
        int transY = (bottom-top-d.getBounds().bottom)/2+top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

}
