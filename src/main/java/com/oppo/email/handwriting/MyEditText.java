package com.oppo.email.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.oppo.widget.OppoEditText;

/**
 * Edit text that renders its layout into an offscreen bitmap on every draw so getCache can compose
 * an image of the text.
 */
public class MyEditText extends OppoEditText {

	Context context;	
	private Bitmap mBitmap;	
	private Canvas mCanvas = new Canvas();
	
	public MyEditText(Context context) {
		super(context, null);
		this.context = context;
		// A 1x1 placeholder, so the first onDraw always has a bitmap to recycle.
		mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
	
	public MyEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// The previous bitmap is recycled and the layout drawn into a new one of layout size;
		// getCache shows the text as of the last onDraw.
		mBitmap.recycle();
		mBitmap = Bitmap.createBitmap(getLayout().getWidth(), getLayout().getHeight(),Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);		
		mCanvas.clipRect(0, 0, getLayout().getWidth(), getLayout().getHeight());			
		getLayout().draw(mCanvas);
	}
    
    public Bitmap getCache (int xOffset, int yOffset) {

		// The background is the layout size minus the offsets, filled opaque gray, with the text
		// centred; e.g. layout 400x200 with offsets 20,10 gives 380x190 and the text drawn at
		// (-10,-5).
		Bitmap bgBitmap = Bitmap.createBitmap(getLayout().getWidth() - xOffset,
				getLayout().getHeight() - yOffset, Bitmap.Config.ARGB_8888);

		bgBitmap.eraseColor(0xffe9e9e9);
		
		Bitmap newBitmap = layerBitmap(mBitmap, bgBitmap);

		return newBitmap;
	}
    
    /**
	 * 采用一个较大的背景图与一个较小的图片叠加
	 * 
	 * @param bmSmall
	 *            较小的图
	 * @param bmBig
	 *            较大的背景图
	 * @return
	 */
	private Bitmap layerBitmap(Bitmap bmSmall, Bitmap bmBig) {
		Bitmap layerBitmap;
		// Bitmaps made by createBitmap are mutable, so the background is drawn into and returned
		// as is.
		if (bmBig.isMutable()) {
			layerBitmap = bmBig;
		} else {
			layerBitmap = bmBig.copy(Bitmap.Config.ARGB_8888, true);
		}
		Paint paint = new Paint();
		Canvas canvas = new Canvas(layerBitmap);
		int smallWidth = bmSmall.getWidth();
		int smallHeight = bmSmall.getHeight();
		int bigWidth = bmBig.getWidth();
		int bigHeight = bmBig.getHeight();
		// Negative when the small bitmap is larger, cropping it equally on both sides.
		int left = (bigWidth - smallWidth) / 2;
		int top = (bigHeight - smallHeight) / 2;
		canvas.drawBitmap(bmSmall, left, top, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return layerBitmap;
	}

	/**
     * Get the character offset closest to the specified absolute position. A typical use case is to
     * pass the result of {@link MotionEvent#getX()} and {@link MotionEvent#getY()} to this method.
     *
     * @param x The horizontal absolute position of a point on screen.
     * @param y The vertical absolute position of a point on screen.
     * @return the character offset for the character whose position is closest to the specified
     *         position. Returns -1 if there is no layout.
     */
    public int getOffsetForPoint(float x, float y) {
        if (getLayout() == null)
            return -1;

        // Coordinates are taken relative to the view's top-left corner, with padding removed and
        // scroll added.
        final int line = getLineAtCoordinate_2(y);
        final int offset = getOffsetAtCoordinate(line, x);

        return offset;
    }
    
    /**
     * @param y a vertical pixel position
     * @return the line displayed at this vertical pixel position.
     */
    private int getLineAtCoordinate_2(float y) {
        y -= getTotalPaddingTop();
        // Clamp the position to inside of the view.
        y = Math.max(0f, y);
        // E.g. height 300 and bottom padding 20 limit y to 279 before the scroll offset is added.
        y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
        y += getScrollY();

        return getLayout().getLineForVertical((int) y);
    }
    
    /**
     * @param line a line index
     * @param x a horizontal pixel position
     * @return the character offset displayed at this horizontal position on this line. This is not
     * sensitive to letter boundaries, so may return a position in the middle of a letter/ligature.
     */
    private int getOffsetAtCoordinate(int line, float x) {
        x = convertToLocalHorizontalCoordinate(x);
        return getLayout().getOffsetForHorizontal(line, x);
    }
    
    /**
     * @param x a horizontal pixel position
     * @return a pixel position relative to the view/contents of this EditText
     */
    private float convertToLocalHorizontalCoordinate(float x) {
        x -= getTotalPaddingLeft();
        // Clamp the position to inside of the view.
        x = Math.max(0f, x);
        x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
        x += getScrollX();
        return x;
    }
}
