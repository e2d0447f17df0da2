/*
 * Draws a cell overlay split along its rising diagonal: a half-transparent red triangle at the top
 * left and a green one at the bottom right. A cross icon sits in the red part. The green part
 * shows either the outgoing push-to-talk icon or the permanent icon, chosen by the listen-only
 * flag. Missing icons are requested from ImageHandler during drawing, and onBitmapLoaded keeps
 * only the icon for the current mode. handleClickEvent reports whether a touch falls in the green
 * triangle, using the corners stored by the last draw.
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

import at.lineapp.cast.R;
import at.lineapp.cast.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.cast.utils.images.ImageHandler;

public class RequestingPermanentView extends View implements ImageHandler.IOnBitmapLoadedHandler {
    private Paint acceptTriangleColor;
    private Paint denyTriangleColor;

    private float area;

    private Bitmap cross;
    private Bitmap checkMark;

    /**
     * Set by acceptTrianglePath on every draw and read by handleClickEvent, so a click can only be
     * tested after the view has drawn once.
     */
    private Point pointA;
    private Point pointB;
    private Point pointC;

    /**
     * Chooses which icon goes into checkMark: the outgoing push-to-talk icon when true, the
     * permanent icon when false.
     */
    private boolean listenOnly;

    public RequestingPermanentView(Context context) {
        super(context);
        initialize();
    }

    public RequestingPermanentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RequestingPermanentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setListenOnlyEnabled(boolean listenOnlyEnabled) {
        if (checkMark != null) {
            // Releases the icon under the key of the old mode, which is why this happens before
            // the flag changes.
            ImageHandler.getImageHandler().releaseBitmap(listenOnly ? "state_ptt_outgoing" : "state_perma", checkMark);
        }

        // Cleared so the next onDraw requests the icon for the new mode.
        checkMark = null;

        this.listenOnly = listenOnlyEnabled;

        initialize();

        invalidate();
    }

    private void initialize() {
        // sort-of transparent
        acceptTriangleColor = new Paint();
        acceptTriangleColor.setStyle(Paint.Style.FILL);
        // An alpha of 127 out of 255 is about half opacity.
        acceptTriangleColor.setColor(Color.argb(127, 0, 255, 0));

        denyTriangleColor = new Paint();
        denyTriangleColor.setStyle(Paint.Style.FILL);
        denyTriangleColor.setColor(Color.argb(127, 255, 0, 0));
    }

    // Returns whether the point lies inside the accept triangle.
    public Boolean handleClickEvent(float x, float y) {
        // Example for a 100x50 view: A=(0,50), B=(100,0), C=(100,50), area 2500. The point (90,45)
        // gives s=0.1 and t=0.8, inside. The point (10,5) gives s=0.9 and t=-0.8, outside.
        area = getWidth() * getHeight() / 2;
        float s = 1 / (2 * area) * (pointA.y * pointC.x - pointA.x * pointC.y + (pointC.y - pointA.y) * x + (pointA.x - pointC.x) * y);
        float t = 1 / (2 * area) * (pointA.x * pointB.y - pointA.y * pointB.x + (pointA.y - pointB.y) * x + (pointB.x - pointA.x) * y);

        // Inside only when all three barycentric weights are positive. Points on an edge or the
        // diagonal count as outside.
        if (s > 0 && t > 0 && (1 - s - t) > 0)
            return true;
        else
            return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(denyTrianglePath(), denyTriangleColor);
        canvas.drawPath(acceptTrianglePath(), acceptTriangleColor);

        try {
            if (cross != null && !cross.isRecycled()) {
                // Fits the cross into a square from h/8 to h/2 on both axes. A height of 80 gives
                // (10,10)-(40,40).
                canvas.drawBitmap(cross, new Rect(0, 0, cross.getWidth() - 1, cross.getHeight() - 1), new Rect(
                        (getHeight() / 8), (getHeight() / 8),
                        (getHeight() / 2),
                        (getHeight() / 2)), null);
            } else {
                // Requested on every draw until a bitmap that has not been recycled arrives.
                ImageHandler.getImageHandler().loadBitmapAsync("circle_cross", R.drawable.circledcross, this);
            }

            // The target is the bottom-right square from width - h/2 to width - h/8 across and h/2
            // to 7h/8 down. For 200x80 this is (160,40)-(190,70).
            if (checkMark != null && !checkMark.isRecycled()) {
                canvas.drawBitmap(checkMark,
                        new Rect(0, 0, checkMark.getWidth() - 1, checkMark.getHeight() - 1),
                        new Rect((getWidth() - getHeight() / 2),
                                (getHeight() / 2),
                                (getWidth() - getHeight() / 8),
                                (int)((getHeight() * 7) / 8)), null);
            } else {
                // The key must match the one onBitmapLoaded tests for this mode, or the icon would
                // be dropped on arrival.
                if (listenOnly) {
                    ImageHandler.getImageHandler().loadBitmapAsync("state_ptt_outgoing", BackgroundImageUiAction.PTT_OUTGOING.getValue(), this);
                } else {
                    ImageHandler.getImageHandler().loadBitmapAsync("state_perma", BackgroundImageUiAction.PERMA.getValue(), this);
                }
            }
        } catch (Exception e) {

        }
    }

    private android.graphics.Path acceptTrianglePath() {
        // Also stores the corners for handleClickEvent: bottom-left, top-right and bottom-right.
        pointA = new Point(0, getHeight());
        pointB = new Point(getWidth(), 0);
        pointC = new Point(getWidth(), getHeight());

        android.graphics.Path p = new android.graphics.Path();

        p.moveTo(pointA.x, pointA.y);
        p.lineTo(pointB.x, pointB.y);
        p.lineTo(pointC.x, pointC.y);

        return p;
    }

    private android.graphics.Path denyTrianglePath() {
        // The top-left triangle shares the diagonal with the accept triangle and is drawn first,
        // so the accept colour covers the seam.
        Point a = new Point(0, 0);
        Point b = new Point(0, getHeight());
        Point c = new Point(getWidth(), 0);

        android.graphics.Path p = new android.graphics.Path();

        p.moveTo(a.x, a.y);
        p.lineTo(b.x, b.y);
        p.lineTo(c.x, c.y);

        return p;
    }

    @Override
    public void onBitmapLoaded(String uid, Bitmap bitmap) {
        // Both modes feed the same checkMark field, so a late load for the old mode is not kept.
        switch (uid) {
            case "circle_cross":
                this.cross = bitmap;
            break;

            case "state_ptt_outgoing":
                if (listenOnly) this.checkMark = bitmap;
            break;

            case "state_perma":
                if (!listenOnly) this.checkMark = bitmap;
            break;
        }

        // Schedules a redraw from any thread, including for an icon that was just ignored.
        postInvalidate();
    }
}
