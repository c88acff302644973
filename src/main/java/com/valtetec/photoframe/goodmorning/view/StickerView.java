/*
 * Draws one bitmap through a Matrix that holds its whole placement. Drags, scales and turns are
 * all posted onto that matrix, and hit tests map touches back into bitmap space through its
 * inverse. Touch handling is a small state machine. ACTION_DOWN picks a mode from the three
 * handles, then the bitmap, in that order. ACTION_MOVE applies a drag or a scale, and ACTION_UP
 * fires remove or copy through the OperationListener. Edit mode governs only the frame and whether
 * the handles respond.
 */
package com.valtetec.photoframe.goodmorning.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.valtetec.photoframe.goodmorning.R;

/**
 * One sticker on the editor's canvas. The view fills the canvas and draws its bitmap through a
 * matrix, centred at first. In edit mode a frame and three handles show: remove at the top left,
 * copy at the top right, and scale and rotate at the bottom right. A touch on the bitmap selects
 * and drags it; touches elsewhere go on to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onRemove();

        void onCopy(StickerView stickerView);

        void onSelect(StickerView stickerView);
    }

    /**
     * Modes are set on ACTION_DOWN. REMOVE and COPY act only on ACTION_UP, and nothing clears them
     * during moves, so lifting anywhere still fires them.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2, REMOVE = 3, COPY = 4;

    private final Bitmap removeHandle;
    private final Bitmap copyHandle;
    private final Bitmap scaleHandle;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps bitmap coordinates to view coordinates; it is the sticker's only position state.
     */
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    /**
     * The previous event's point; every drag or scale step is measured from it.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        removeHandle = BitmapFactory.decodeResource(getResources(), R.drawable.handle_remove);
        copyHandle = BitmapFactory.decodeResource(getResources(), R.drawable.handle_copy);
        scaleHandle = BitmapFactory.decodeResource(getResources(), R.drawable.handle_scale);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Recentring discards any earlier moves, scales and turns.
        centre();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Fits the bitmap within four fifths of the view, never enlarged, in its middle. */
    private void centre() {
        // Before layout the width is 0; onSizeChanged calls this again once the size is known.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // For a 200x100 bitmap in a 360 px view: 0.8 * min(1.8, 3.6) = 1.44, capped at 1, so the
        // bitmap keeps its size.
        float scale = Math.min(1f, 0.8f * Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight()));
        matrix.setScale(scale, scale);
        // The translation is posted after the scale, so it is in view pixels: (360 - 200) / 2 = 80
        // and (360 - 100) / 2 = 130.
        matrix.postTranslate((getWidth() - scale * bitmap.getWidth()) / 2, (getHeight() - scale * bitmap.getHeight()) / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centre();
    }

    /** The bitmap's corners on the view, clockwise from the top left, as x, y pairs. */
    private float[] corners() {
        // The corners follow the matrix, so after a turn they can face any way, and the handles
        // move with them.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                // Index modulo 8 closes the frame with the side from the bottom left back to the
                // top left.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            // Each handle image is centred on its corner.
            canvas.drawBitmap(removeHandle, p[0] - removeHandle.getWidth() / 2f, p[1] - removeHandle.getHeight() / 2f, null);
            canvas.drawBitmap(copyHandle, p[2] - copyHandle.getWidth() / 2f, p[3] - copyHandle.getHeight() / 2f, null);
            canvas.drawBitmap(scaleHandle, p[4] - scaleHandle.getWidth() / 2f, p[5] - scaleHandle.getHeight() / 2f, null);
        }
    }

    private boolean onHandle(float handleX, float handleY, float x, float y) {
        // A hit lies within one remove-handle width of the corner, measured as straight-line
        // distance, and never outside edit mode.
        return inEdit && Math.hypot(handleX - x, handleY - y) <= removeHandle.getWidth();
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse lets the bounds test use the plain bitmap
        // rectangle even after turns.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // With no bitmap no touch is taken, so it passes on to the views below.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Handles are checked before the bitmap, so a press on a corner never starts a
                // drag.
                if (onHandle(p[0], p[1], x, y)) {
                    mode = REMOVE;
                } else if (onHandle(p[2], p[3], x, y)) {
                    mode = COPY;
                } else if (onHandle(p[4], p[5], x, y)) {
                    mode = SCALE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    // Only a press on the bitmap itself selects the sticker.
                    operationListener.onSelect(this);
                } else {
                    // Returning false on ACTION_DOWN means this view gets none of the gesture's
                    // later events, so the views below get them.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    // Scales and turns about the bitmap's centre, following the finger.
                    float[] c = corners();
                    // Opposite corners share the centre, even after a turn.
                    float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
                    // This is the ratio of the finger's distances from the centre. Moving from
                    // (300, 200) to (100, 350) about (200, 150) goes from 111.8 to 223.6, a factor
                    // of 2, while the angle goes from 26.57 to 116.57 degrees, a 90 degree turn.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    double turn = Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx);
                    // Both are applied about the same centre, so the centre stays put and the
                    // order of scale and turn does not matter.
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate((float) Math.toDegrees(turn), cx, cy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (mode == REMOVE) {
                    operationListener.onRemove();
                } else if (mode == COPY) {
                    operationListener.onCopy(this);
                }
                // Every lift resets the mode, so the next press chooses a mode again.
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Set on every event, including DOWN, so the first MOVE measures from the press point.
        lastX = x;
        lastY = y;
        return true;
    }
}
