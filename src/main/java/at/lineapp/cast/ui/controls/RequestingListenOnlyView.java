/*
 * Draws a cell overlay that is split along its rising diagonal into two translucent black
 * triangles, with a white border and a line along that diagonal. Two icons sit on top: one in the
 * top-left triangle and one in the bottom-right. Each draw requests any icon that is still missing
 * from ImageHandler, and onBitmapLoaded stores the icon and schedules a redraw. handleClickEvent
 * tests a touch against the bottom-right triangle, using the corner points stored by the last
 * draw.
 */
package at.lineapp.cast.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import at.lineapp.cast.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.cast.utils.images.ImageHandler;

public class RequestingListenOnlyView extends View implements ImageHandler.IOnBitmapLoadedHandler {
    private Paint acceptTriangleColor;
    private Paint denyTriangleColor;

    private Paint borderPaint;
    /**
     * Twice this value is the divisor of the barycentric test in handleClickEvent.
     */
    private float area;
    private Bitmap listenOnly;
    private Bitmap perma;

    /**
     * Set by acceptTrianglePath on every draw and read by handleClickEvent, so a click can only be
     * tested after the view has drawn once.
     */
    private Point pointA;
    private Point pointB;
    private Point pointC;
    private Rect border;

    public RequestingListenOnlyView(Context context) {
        super(context);
        initialize();
    }

    public RequestingListenOnlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RequestingListenOnlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        acceptTriangleColor = new Paint();
        acceptTriangleColor.setStyle(Paint.Style.FILL);
        acceptTriangleColor.setColor(Color.argb(180, 0, 0, 0));

        denyTriangleColor = new Paint();
        denyTriangleColor.setStyle(Paint.Style.FILL);
        denyTriangleColor.setColor(Color.argb(180, 0, 0, 0));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The size is not known yet at construction; onDraw resets right and bottom from the
        // canvas before each use.
        border = new Rect(1, 1, getWidth(), getHeight());
    }

    // Returns whether the point lies inside the accept triangle.
    public Boolean handleClickEvent(float x, float y) {
        // The product is computed in int and only then stored as a float. The s and t values are
        // the point's barycentric coordinates against the corners A, B and C kept from the last
        // draw.
        area = getWidth() * getHeight() / 2;
        float s = 1 / (2 * area) * (pointA.y * pointC.x - pointA.x * pointC.y + (pointC.y - pointA.y) * x + (pointA.x - pointC.x) * y);
        float t = 1 / (2 * area) * (pointA.x * pointB.y - pointA.y * pointB.x + (pointA.y - pointB.y) * x + (pointB.x - pointA.x) * y);

        // The point is inside when all three weights s, t and 1-s-t are positive. A point exactly
        // on an edge counts as outside.
        if (s > 0 && t > 0 && (1 - s - t) > 0)
            return true;
        else
            return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(denyTrianglePath(), denyTriangleColor);
        canvas.drawPath(acceptTrianglePath(), acceptTriangleColor);

        border.right = canvas.getWidth();
        border.bottom = canvas.getHeight();

        try {
            if (listenOnly != null && !listenOnly.isRecycled()) {
                // Scales the icon into a square from h/8 to h/2 on both axes. For a height of 80
                // this is (10,10)-(40,40), so its size follows the height, not the width.
                canvas.drawBitmap(listenOnly, new Rect(0, 0, listenOnly.getWidth() - 1, listenOnly.getHeight() - 1), new Rect(
                        (getHeight() / 8), (getHeight() / 8),
                        (getHeight() / 2),
                        (getHeight() / 2)), null);
            } else {
                // Requested on every draw until the callback supplies a bitmap that has not been
                // recycled.
                ImageHandler.getImageHandler().loadBitmapAsync(BackgroundImageUiAction.PTT_INCOMING.getKey(), BackgroundImageUiAction.PTT_INCOMING.getValue(), this);
            }

            if (perma != null && !perma.isRecycled()) {
                // Mirrors the other icon into the bottom-right corner. For a width of 200 and a
                // height of 80 the target is (160,40)-(190,70).
                canvas.drawBitmap(perma,
                        new Rect(0, 0, perma.getWidth() - 1, perma.getHeight() - 1),
                        new Rect((getWidth() - getHeight() / 2),
                                (getHeight() / 2),
                                (getWidth() - getHeight() / 8),
                                (int)((getHeight() * 7) / 8)), null);
            } else {
                ImageHandler.getImageHandler().loadBitmapAsync(BackgroundImageUiAction.PERMA.getKey(), BackgroundImageUiAction.PERMA.getValue(), this);
            }
        } catch (Exception e) {

        }

        // border
        canvas.drawRect(border, borderPaint);

        // cross line
        canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), 0, borderPaint);
    }

    private android.graphics.Path acceptTrianglePath() {
        // The corners lie one pixel beyond the view's right and bottom edges, so the fill reaches
        // the edges. These are also the points handleClickEvent tests against.
        pointA = new Point(0, (getHeight() + 1));
        pointB = new Point(getWidth() + 1, 0);
        pointC = new Point(getWidth() + 1, (getHeight() + 1));

        android.graphics.Path p = new android.graphics.Path();

        p.moveTo(pointA.x, pointA.y);
        p.lineTo(pointB.x, pointB.y);
        p.lineTo(pointC.x, pointC.y);

        return p;
    }

    private android.graphics.Path denyTrianglePath() {
        // The top-left triangle, drawn first, so the accept triangle paints over the shared
        // diagonal.
        Point a = new Point(0, 0);
        Point b = new Point(0, getHeight() - 1);
        Point c = new Point(getWidth() - 1, 0);

        android.graphics.Path p = new android.graphics.Path();

        p.moveTo(a.x, a.y);
        p.lineTo(b.x, b.y);
        p.lineTo(c.x, c.y);

        return p;
    }

    @Override
    public void onBitmapLoaded(String uid, Bitmap bitmap) {
        // Matches the callback by key; a key that fits neither icon stores nothing but still
        // triggers a redraw.
        if (BackgroundImageUiAction.PTT_INCOMING.getKey().equals(uid)) {
            this.listenOnly = bitmap;
        } else if (BackgroundImageUiAction.PERMA.getKey().equals(uid)) {
            this.perma = bitmap;
        }

        // postInvalidate rather than invalidate, so the redraw is scheduled correctly even when
        // the loader calls back off the UI thread.
        postInvalidate();
    }
}
