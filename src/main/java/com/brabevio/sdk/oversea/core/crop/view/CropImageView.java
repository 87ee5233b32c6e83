/*
 * Lets the player move a square frame over a displayed image and cuts out the bitmap part under
 * it. The frame is kept in view coordinates and built lazily: once layout gives the image a place,
 * ensureFrame fills an empty frame with a centred square taken from imageRect. setImageBitmap and
 * size changes empty the frame so it is rebuilt. onTouchEvent moves the frame clamped inside the
 * image, onDraw dims everything outside it, and getCroppedImage maps it back through the inverse
 * image matrix into bitmap pixels.
 */
package com.brabevio.sdk.oversea.core.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image with a square crop frame that the player drags over it.
 */
public class CropImageView extends ImageView {

    private final Paint borderPaint = new Paint();
    private final Paint dimPaint = new Paint();
    /**
     * The crop square in view coordinates; while it is empty, no frame has been placed yet.
     */
    private final RectF frame = new RectF();
    /**
     * lastX and lastY hold the previous touch position, so each move event yields a delta.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // imageRect and getCroppedImage map through the image matrix that this scale type
        // produces.
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        // A translucent black, so the image shows through dimmed outside the frame.
        dimPaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new image needs a new frame, so the frame is emptied and the next draw or touch places
        // a fresh square.
        frame.setEmpty();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The image's place on screen changes with the view size, so the old frame is dropped and
        // recomputed.
        frame.setEmpty();
    }

    // the image's rect on screen, or null before layout
    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the image matrix, then shifts them by the
        // padding. For example, a 200x100 drawable in a 400x400 view with no padding becomes
        // 400x200 at top 100.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    private static RectF centerSquare(RectF r) {
        // The square's side is 0.8 of the shorter edge: for a 400x200 rect, half is 80, giving a
        // 160x160 square centred in it.
        float half = Math.min(r.width(), r.height()) * 0.4f;
        return new RectF(r.centerX() - half, r.centerY() - half, r.centerX() + half, r.centerY() + half);
    }

    private void ensureFrame() {
        RectF image = imageRect();
        // Only an empty frame is filled, so a frame the player has moved stays where it is. Before
        // layout the image is null and the frame stays empty.
        if (frame.isEmpty() && image != null) {
            frame.set(centerSquare(image));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureFrame();
        if (frame.isEmpty()) {
            return;
        }
        // Four bands, above, below, left and right of the frame, cover the view without
        // overlapping and leave the frame itself undimmed.
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureFrame();
        RectF image = imageRect();
        if (image == null || frame.isEmpty()) {
            // With no drawable, or before layout, there is nothing to drag, so the event goes to
            // ImageView.
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Clamps the move so the frame stays inside the image: dx lies between image.left
            // minus frame.left and image.right minus frame.right. With the frame 20px from the
            // right edge, a finger move of 50 gives dx 20.
            float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, event.getX() - lastX));
            float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, event.getY() - lastY));
            frame.offset(dx, dy);
            invalidate();
        }
        // Stored on every action, including ACTION_DOWN, so the first move is measured from where
        // the finger landed rather than from an older position.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true claims the whole gesture, so the following move events keep coming here.
        return true;
    }

    /**
     * The part of the bitmap under the frame; before layout the centred square.
     */
    public Bitmap getCroppedImage() {
        Drawable d = getDrawable();
        // Only a BitmapDrawable with a bitmap can be cropped; anything else yields null.
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        ensureFrame();
        RectF area;
        if (frame.isEmpty()) {
            // Before layout the frame cannot be mapped, so the same 0.8 centred square is taken
            // straight in bitmap pixels.
            area = centerSquare(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        } else {
            area = new RectF(frame);
            // Undoes the padding shift and then the image matrix, which brings the frame into
            // drawable units.
            area.offset(-getPaddingLeft(), -getPaddingTop());
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            inverse.mapRect(area);
            // drawable units to bitmap pixels
            Matrix scale = new Matrix();
            // The ratio is 1 when the intrinsic size equals the bitmap size; a 300px-wide bitmap
            // with intrinsic width 150 doubles every x.
            scale.setScale((float) bitmap.getWidth() / d.getIntrinsicWidth(), (float) bitmap.getHeight() / d.getIntrinsicHeight());
            scale.mapRect(area);
        }
        // Rounds and clips to the bitmap bounds, since the mapped rect can stray past the edges.
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        int right = Math.min(bitmap.getWidth(), Math.round(area.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(area.bottom));
        // A crop with no area falls back to the whole bitmap, which is returned as is rather than
        // copied.
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
