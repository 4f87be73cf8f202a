/*
 * Fills a translucent grey outline behind the layout's own drawing: a rounded panel plus a tab
 * jutting out to the right along its top edge. Every size is scaled by the density read from the
 * iBone instance, and the path is rebuilt on each draw.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

/** Draws a translucent rounded panel with a notch sticking out at its
 * top right corner. */
public final class NotchedFrameLayout extends FrameLayout {

    private iBone bone;

    public NotchedFrameLayout(iBone bone, Context context) {
        super(context);
        this.bone = bone;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Each size is a density-independent value times bone.density, truncated to whole pixels;
        // at density 2 the panel is 374 by 170.
        int panelWidth = (int)(187f * bone.density);
        int notchWidth = (int)(35f * bone.density);
        int panelHeight = (int)(85f * bone.density);
        int notchHeight = (int)(35f * bone.density);
        int inset = (int)(10f * bone.density);
        int cutoff = (int)(8f * bone.density);

        int cornerRight = inset;
        int panelRight = panelWidth;
        int bottomArcTop = panelHeight - inset;
        int bottomArcLeft = panelRight - inset;
        int bottomArcBottom = bottomArcTop + inset;
        int panelBottom = panelHeight;
        int leftArcTop = panelHeight - inset;

        // notch right
        int notchArcLeft = notchWidth + panelRight - cutoff;
        // The tab extends notchWidth past the panel's right edge: at density 2, notchArcLeft is 70
        // + 374 - 16 = 428 and notchRight is 444.
        int notchRight = notchArcLeft + cutoff;
        int notchArcTop = notchHeight - cutoff;
        int notchBottom = cutoff + notchArcTop;

        // The outline runs clockwise from the top-left, and each arcTo draws a quarter of the oval
        // inscribed in its rectangle.
        Path path = new Path();
        path.moveTo(cornerRight, 0f);
        path.lineTo(notchArcLeft, 0f);
        path.arcTo(new RectF(notchArcLeft, 0f, notchRight, cutoff), 270, 90);
        path.lineTo(notchRight, notchArcTop);
        path.arcTo(new RectF(notchRight - cutoff, notchArcTop, notchRight, notchBottom), 0, 90);
        path.lineTo(panelRight, notchBottom);
        path.lineTo(panelRight, bottomArcTop);
        path.arcTo(new RectF(bottomArcLeft, bottomArcTop, panelRight, bottomArcBottom), 0, 90);
        path.lineTo(cornerRight, panelBottom);
        path.arcTo(new RectF(0, leftArcTop, cornerRight, panelBottom), 90, 90);
        path.lineTo(0, inset);
        path.arcTo(new RectF(0, 0, cornerRight, inset), 180, 90);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // semi-transparent grey
        paint.setColor(0xAA444444);
        paint.setStyle(Paint.Style.FILL);
        // Filling before super.onDraw keeps the panel underneath whatever the layout draws.
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
