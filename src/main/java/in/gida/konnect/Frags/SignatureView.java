/*
 * Captures finger strokes as a signature and exports them as PNG bytes. Touch events build a live
 * path that onDraw paints over an offscreen bitmap. Lifting the finger burns the path into that
 * bitmap through mCanvas, and getSignature later scales and compresses the bitmap. The bitmap and
 * its canvas exist only after the first onSizeChanged, so touch handling, clearing and export all
 * depend on the view having been laid out.
 */
package in.gida.konnect.Frags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class SignatureView extends View {
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
	private Paint mPaint;
    Context context;
    public boolean hasSignature = false;
    /**
     * When set, the next onDraw only paints the view white, skipping the bitmap and the live path,
     * and then resets this flag.
     */
    public boolean clear = true;
    private Path circlePath;
    private Paint circlePaint;

    /**
     * Minimum movement in pixels along either axis before a move adds a curve segment.
     */
    private static final float TOUCH_TOLERANCE = 4;

    public SignatureView(Context c) {
        super(c);
        context = c;
        init();
    }
    
    public SignatureView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        init();
    }

    public int width;
    public int height;
    private Bitmap mBitmap;
    private float mX, mY;
    private Paint cPaint;
    
    private void init() {
    	
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0xFF0000FF);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(4f);
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF0000FF);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        
        cPaint = new Paint();
    	cPaint.setAntiAlias(true);
    	cPaint.setColor(Color.WHITE);
    	cPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A fresh bitmap replaces the old one on every size change, so strokes drawn before a
        // resize are lost.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        
        mCanvas = new Canvas(mBitmap);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    	if(clear) {
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), cPaint);

    		clear = false;
    		return;
    	}
    	
        canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath( mPath, mPaint);
        canvas.drawPath( circlePath, circlePaint);
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Smooths the stroke by using the previous point as the control point and the midpoint
            // as the end: moving from (10,10) to (20,14) ends the curve at (15,12).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
            circlePath.reset();
            // A ring of radius 30 follows the finger while drawing and is emptied in touch_up.
            circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
        }
        
        // Set on every move, even one under the tolerance, so any drag counts as a signature while
        // a bare tap does not.
        hasSignature = true;
        
    }
    
    private void touch_up() {
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        circlePath.reset();
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }
    
    public void clearSignature() {
    	hasSignature = false;
        // Paints the offscreen bitmap white so old strokes vanish from later draws and exports.
        mCanvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), cPaint);
    	clear = true;
    	invalidate();
    }
    
    public byte[] getSignature()
    {
    	try {
    		Bitmap photo = mBitmap;
    		
    		
    		// scale to at most 480 px wide, keeping the aspect ratio
    		int tw = getWidth();
    		// Caps the width at 480 and keeps the view's aspect ratio: a 1080 by 600 view gives r
    		// of about 0.556 and a 480 by 266 image.
    		if(tw > 480)
    			tw = 480;
    		
    		float r = (float)getHeight() / getWidth();
    		float targetHeight = tw*r;
    		int th = (int)targetHeight;
    		// extractThumbnail scales the bitmap to fill tw by th and crops the centre, so with
    		// matching ratios almost nothing is cut.
    		Bitmap photo2 = ThumbnailUtils.extractThumbnail(photo, tw, th);
    		
    		Matrix matrix = new Matrix();
    		Bitmap finalPhoto = Bitmap.createBitmap(photo2, 0, 0, photo2.getWidth(), photo2.getHeight(), matrix, false); 
    		
    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
    		finalPhoto.compress(Bitmap.CompressFormat.PNG, 85, stream);
    		
    		return stream.toByteArray();
    	}
    	catch(Exception e){
    		
    	}
    	
    	// Null signals any failure during scaling or compression, and callers get no error detail.
    	return null;
    }
}
