/*
 * Adds straight-line overlays to a RelativeLayout. drawLine wraps two points, a colour, a width
 * and an alpha in a LineView that fills the layout, so the segment is drawn in the layout's pixel
 * coordinates. getInstance hands out one shared drawer.
 */
package app.util.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Draws the feedback mark-up: each call adds one line view to the marker layout.
 */
public class MarkerDrawer {
    private static MarkerDrawer instance;

    public static MarkerDrawer getInstance(Context context) {
        if (instance == null) instance = new MarkerDrawer();
        return instance;
    }

    /**
     * points needs at least two entries of at least two ints each: points[0] is the start x,y and
     * points[1] the end. The id is set on the view, so findViewById on the layout can reach the
     * line later.
     */
    public void drawLine(Context context, RelativeLayout layout, int id, int[][] points, int colour, int width, int alpha) {
        LineView line = new LineView(context, points, colour, width, alpha);
        line.setId(id);
        layout.addView(line, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    static class LineView extends View {
        final int[][] points;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LineView(Context context, int[][] points, int colour, int width, int alpha) {
            super(context);
            this.points = points;
            paint.setColor(colour);
            // Called after setColor because setColor also sets the alpha from the colour; this
            // order makes the alpha argument win.
            paint.setAlpha(alpha);
            paint.setStrokeWidth(width);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawLine(points[0][0], points[0][1], points[1][0], points[1][1], paint);
        }
    }
}
