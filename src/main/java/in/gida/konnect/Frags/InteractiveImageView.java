/*
 * Shows one bitmap scaled to fit the view and centred, then lets the user drag it with one finger
 * and pinch-zoom it with two. setImage and onSizeChanged both call initImage, which computes the
 * fitted rectangle only once both the view size and the image size are non-zero. onDraw draws
 * nothing until then. Touch handling changes the destination rectangle (imageX, imageY, drawWidth,
 * drawHeight) and redraws, while the whole bitmap is always scaled into it.
 */
package in.gida.konnect.Frags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class InteractiveImageView extends View {
    /**
     * A single Paint with anti-aliasing and dithering is reused for every draw.
     */
    Paint paint;

    public InteractiveImageView(Context context) {
        super(context);

        init();
    }

    public InteractiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    int viewWidth;
    int viewHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The new size is stored before initImage runs. A size change therefore refits the image
        // and drops any pan or zoom.
        viewWidth = w;
        viewHeight = h;

        initImage();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isImageInit)
            return;

        // The full bitmap is the source rectangle, scaled into the current destination. Float
        // coordinates are truncated to int.
        canvas.drawBitmap(bmp, new Rect(0, 0, imageWidth, imageHeight), new Rect((int) imageX, (int) imageY, (int) (imageX + drawWidth), (int) (imageY + drawHeight)), paint);
    }

    Bitmap bmp;
    int imageWidth;
    int imageHeight;
    float drawWidth;
    float drawHeight;
    float imageX = 0;
    float imageY = 0;
    boolean isImageInit = false;

    public void setImage(Bitmap b) {
        this.bmp = b;
        imageWidth = b.getWidth();
        imageHeight = b.getHeight();

        // If this is called before layout, initImage returns early and fits the image later from
        // onSizeChanged.
        initImage();
    }

    private void initImage() {
        // A zero size means layout or the image is not ready yet. The guard also keeps the
        // divisions below from dividing by zero.
        if (viewWidth == 0 || viewHeight == 0 || imageWidth == 0 || imageHeight == 0)
            return;

        // Compares aspect ratios. An image that is relatively wider than the view is fitted to the
        // view's width.
        boolean fitByWidth = ((imageWidth/(float)imageHeight) > (viewWidth/(float)viewHeight));

        if (fitByWidth) {
            imageX = 0;
            drawWidth = viewWidth;
            // Example: a 2000x1000 image in a 1080x1920 view. 2 > 0.56 selects this branch, giving
            // drawHeight 540 and imageY 960 - 270 = 690.
            drawHeight = imageHeight * 1.0f/imageWidth * viewWidth;
            imageY = (viewHeight/2) - (drawHeight/2);
        }
        else {
            imageY = 0;
            drawHeight = viewHeight;
            // Example: a 1000x2000 image in a 1080x1920 view. Since 0.5 < 0.5625, this branch
            // gives drawHeight 1920, drawWidth 960 and imageX 540 - 480 = 60.
            drawWidth = imageWidth * 1.0f/imageHeight * viewHeight;
            imageX = (viewWidth/2) - (drawWidth/2);
        }

        isImageInit = true;

        invalidate();
    }

    float downX, downY;
    float origX, origY;
    float origWidth, origHeight;
    double origDist;
    boolean zoomStart = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Records where the finger went down and the current rectangle. Drag offsets are
            // measured from these values.
            downX = event.getX();
            downY = event.getY();
            origX = imageX;
            origY = imageY;
            origWidth = drawWidth;
            origHeight = drawHeight;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() > 1) {
                float x = event.getX(0);
                float x2 = event.getX(1);
                float diffX = Math.abs(x - x2);
                float y = event.getY(0);
                float y2 = event.getY(1);
                float diffY = Math.abs(y - y2);
                // The straight-line distance between the first two pointers is the measure that
                // pinch scaling compares.
                double dist = Math.sqrt(diffX*diffX + diffY*diffY);

                // The first two-finger move only records the starting distance, position and size;
                // scaling begins on the next move.
                if (!zoomStart) {
                    zoomStart = true;
                    origDist = dist;
                    origX = imageX;
                    origY = imageY;
                    origWidth = drawWidth;
                    origHeight = drawHeight;
                }
                else {
                    // The size when the pinch began is scaled by the ratio of finger distances, and the
                    // position shifts so the centre stays put. For example, 1080 wide with fingers
                    // moving from 200 to 300 apart gives a width of 1620 and moves imageX 270
                    // left.
                    drawWidth = (float) (origWidth * dist/origDist);
                    imageX = origX - (drawWidth - origWidth)/2;
                    drawHeight = (float) (origHeight * dist/origDist);
                    imageY = origY - (drawHeight - origHeight)/2;
                }
            }
            else {
                // Once a pinch has started, one-finger moves are ignored until ACTION_UP resets
                // zoomStart, because downX and downY still refer to the old touch.
                if (zoomStart)
                    return true;

                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;
                // Drag example: the finger moves 100 right from downX, so the image is placed 100
                // right of its position at ACTION_DOWN.
                imageX = origX + moveX;
                imageY = origY + moveY;
            }

            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Ending the gesture resets the pinch state, so the next two-finger move records a new
            // starting distance.
            zoomStart = false;

            invalidate();
        }

        // Returning true for every event keeps the later move and up events of the gesture coming
        // to this view.
        return true;
    }
}
