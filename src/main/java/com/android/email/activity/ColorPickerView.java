/*
 * Draws a grid of color tiles from a resource color table and lets a touch pick one. onLayout
 * calls initColorPicker, which must run before the first draw because it loads COLORS, sizes the
 * grid and builds the bitmaps and focus drawable that drawColors reuses. A touch goes through
 * changeColor, which maps the point to a tile index and, through setSelectorColor, records the
 * color and may write it into the COLORS slot at COLOR_SELECTED_IDX. Unless setting is true, the
 * last tile shows a rainbow or user_selectedColor instead of its table entry.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.android.email.Log;
import com.android.email.R;

public class ColorPickerView extends View {
    private int COLOR_TILE_WIDTH_SIZE;
    private int COLOR_TILE_HEIGHT_SIZE;
    private int TILE_SIZE_ADD_VALUE;
    private int THICKNESS_OF_PEN_FOCUS;
    private int FOCUS_SIZE_VALUE;
    private int[] COLORS;
    private int COLOR_ROW_NUM;
    private int COLOR_COLUMN_NUM;
    // default selected color index
    private int COLOR_SELECTED_IDX;
    /**
     * Zero means no user color, and the last tile then shows the rainbow bitmap.
     */
    private int user_selectedColor;

    // color picker size, this is picker view`s size
    private int COLOR_PICKER_WIDTH;
    private int COLOR_PICKER_HEIGHT;
    private int COLOR_WIDTH;
    private int COLOR_HEIGHT;

    /**
     * Scratch tile bitmap, repainted by setShadowColor for each tile just before that tile is
     * drawn.
     */
    private Bitmap colored;

    private int selectedColor;
    /**
     * When true, the last tile is drawn from COLORS like the others, and touching the
     * COLOR_SELECTED_IDX tile still reports its color.
     */
    private boolean setting;
    private int INTERVAL_BETWEEN_TILE;
    private Drawable mSelectDrawable;
	/**
	 * Set once setmCurColrIndxAsColor finds a color in COLORS; while it is false, setSelectorColor
	 * stores the color into COLORS.
	 */
	private boolean isInDefaultColor;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initColorPicker(int width, int height) {
    	final Resources res = getResources();
    	COLOR_TILE_WIDTH_SIZE = res.getDimensionPixelSize(R.dimen.colorpickertile_width);
    	COLOR_TILE_HEIGHT_SIZE = res.getDimensionPixelSize(R.dimen.colorpickertile_height);
    	TILE_SIZE_ADD_VALUE = res.getDimensionPixelSize(R.dimen.colorpickertile_interval_margin);
    	COLOR_SELECTED_IDX = res.getInteger(R.integer.color_picker_index);
    	// Loaded once, so a later layout keeps a color that replaced the COLOR_SELECTED_IDX entry.
    	if (COLORS == null) {
    		COLORS = res.getIntArray(R.array.color_picker_colors);
    	}
    	// A row is never wider than the table and only whole rows are drawn, so neither a tile nor
    	// a touch reads past the end of COLORS.
    	COLOR_COLUMN_NUM = Math.min(res.getInteger(R.integer.color_picker_tile_color_column_num),
    			COLORS.length);
    	// Integer division: 14 colors in 4 columns give 3 rows, leaving the last 2 entries without
    	// a tile.
    	COLOR_ROW_NUM = COLORS.length / COLOR_COLUMN_NUM;
    	COLOR_PICKER_WIDTH = width;
        COLOR_PICKER_HEIGHT = height;
        // Tile pitch, the tile plus its margin; both changeColor and drawColors step by it.
        COLOR_WIDTH = COLOR_TILE_WIDTH_SIZE + TILE_SIZE_ADD_VALUE;
        COLOR_HEIGHT = COLOR_TILE_HEIGHT_SIZE + TILE_SIZE_ADD_VALUE;
        if (mSelectDrawable == null) {
        	mSelectDrawable = getResources().getDrawable(R.drawable.pen_color_focus);        	
        }
        final int[] rainbow_color_int = {
        		0xFFFF0000,
        		0xFFFFFF00,
        		0xFF00FF00,
        		0xFF00FFFF,
        		0xFF0000FF,
        		0xFFFF00FF};
        final float[] position = {0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
        // Built only once; the black rectangle drawn first shows as a 3-pixel frame around the
        // gradient, which is drawn inset by 3.
        if (rainbow == null) {
        	rainbow = Bitmap.createBitmap(COLOR_TILE_WIDTH_SIZE, COLOR_TILE_HEIGHT_SIZE, Bitmap.Config.RGB_565);
        	Canvas c = new Canvas(rainbow);
        	// The gradient ends 6 pixels short of the tile width, and CLAMP repeats its last
        	// color, magenta, beyond that.
        	LinearGradient g = new LinearGradient(0, 0,
        			COLOR_TILE_WIDTH_SIZE - 6,
        			0, rainbow_color_int,
        			position, Shader.TileMode.CLAMP);

        	
        	Paint p = new Paint();
            p.setColor(0xff000000);
            p.setStyle(Paint.Style.FILL);
        	c.drawRect(new Rect(0, 0, COLOR_TILE_WIDTH_SIZE, COLOR_TILE_HEIGHT_SIZE), p);

            p.setShader(g);
            p.setStyle(Paint.Style.FILL);
            p.setDither(true);
            c.drawRect(new Rect(3, 3, COLOR_TILE_WIDTH_SIZE - 3, COLOR_TILE_HEIGHT_SIZE - 3), p);
        }
    	
        if (colored == null) {
            colored = Bitmap.createBitmap(COLOR_TILE_WIDTH_SIZE, COLOR_TILE_HEIGHT_SIZE, Bitmap.Config.ARGB_8888);
        }                             
    }
       
    /**
     * Maps a touch point to a tile index by walking the right and bottom edges of each column and
     * row until one lies past the point; a point beyond the last edge keeps the last column or
     * row, and one before the first edge gets index 0.
     */
    private void changeColor(float x, float y) {
    	int i,j;
    	int cur_x,cur_y;
    	int x_idx = 0;
    	int y_idx = 0;
    	// When initColorPicker got the view's own size from onLayout, both offsets are 0.
    	int pl_x = (getWidth() - COLOR_PICKER_WIDTH) / 2;
    	int pl_y = (getHeight() - COLOR_PICKER_HEIGHT) / 2;
    	cur_x = pl_x + COLOR_WIDTH + THICKNESS_OF_PEN_FOCUS;
    	cur_y = pl_y + COLOR_HEIGHT + THICKNESS_OF_PEN_FOCUS;
    	// With a pitch of 40 and no offsets, x = 90 passes the edges at 40 and 80 and stops at
    	// 120, giving column 2.
    	for (i = 1; i < COLOR_COLUMN_NUM + 1; i++) {
    		x_idx = i - 1;
    		if (cur_x > x) {
    			break;
    		}
    		cur_x += (COLOR_WIDTH + INTERVAL_BETWEEN_TILE);
    	}
    	for (j = 1; j < COLOR_ROW_NUM + 1; j++) {
    		y_idx = j - 1;
    		if (cur_y > y) {
    			break;
    		}
    		cur_y += (COLOR_HEIGHT + INTERVAL_BETWEEN_TILE);
    	}
    	mCurColrIndx = COLOR_COLUMN_NUM * y_idx + x_idx;
    	invalidate();
    	// Touching the COLOR_SELECTED_IDX tile only moves the highlight unless setting is true.
    	if (setting || (mCurColrIndx != COLOR_SELECTED_IDX)) {
    		setSelectorColor(COLORS[mCurColrIndx]);
    	}
    }

    /**
     * Black and 0x252525 get a 0x6e gray frame, every other color a black one, around a fill inset
     * by 3 pixels.
     */
    private void setShadowColor(int color) {
    	// Cleared first because the same bitmap serves every tile.
    	colored.eraseColor(0);
        Canvas c = new Canvas(colored);
        Paint p = new Paint();
        if (color == Color.rgb(0x25, 0x25, 0x25) ||
        	    color == Color.rgb(0x00, 0x00, 0x00)) {
            p.setColor(Color.rgb(0x6e, 0x6e, 0x6e));
        } else {
            p.setColor(android.graphics.Color.BLACK);
        }
        p.setStyle(Paint.Style.FILL);
        c.drawRect(new Rect(0, 0, COLOR_TILE_WIDTH_SIZE, COLOR_TILE_HEIGHT_SIZE), p);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        c.drawRect(new Rect(3, 3, COLOR_TILE_WIDTH_SIZE - 3, COLOR_TILE_HEIGHT_SIZE - 3), p);
    }
    
    /**
     * Row-major index into COLORS of the highlighted tile.
     */
    public int mCurColrIndx;
    /**
     * Records the color and moves the highlight to its first match in COLORS; while
     * isInDefaultColor is false, it also overwrites the COLOR_SELECTED_IDX entry with the color.
     * COLORS must already be loaded.
     */
    public void setSelectorColor(int color) {
    	selectedColor = color;
    	setmCurColrIndxAsColor(color);
    	if (!isInDefaultColor) {
    		COLORS[COLOR_SELECTED_IDX] = color;   
    	}
		invalidate();
    }
	private void setmCurColrIndxAsColor(int color){
		int colortablesize = COLORS.length;
		// Skips the search when the last entry holds this color and is already highlighted, so an
		// earlier duplicate cannot take the highlight: with the color at index 2 and at the last
		// index, the highlight stays on the last.
		if (!(colortablesize>0
				&& COLORS[colortablesize -1] == color
				&& mCurColrIndx ==colortablesize -1)){
			for (int i = 0; i < colortablesize; i ++) {
				if (COLORS[i] == color) {
					mCurColrIndx = i;
					isInDefaultColor = true;
					break;
				}
			}
		} 
	}
    private Bitmap rainbow;
    /**
     * Lays tiles out row by row from the top left, x counting rows and y columns, and remembers
     * the rectangle of the tile at mCurColrIndx for the focus drawable.
     */
    private void drawColors(Canvas canvas) {
        int x, y;
        int cur_x, cur_y;
        cur_y = THICKNESS_OF_PEN_FOCUS;
        Rect r = new Rect();
        Rect select_rect = new Rect();
        cur_x = THICKNESS_OF_PEN_FOCUS;
        for (x = 0; x < COLOR_ROW_NUM; x++) {
            for (y = 0; y < COLOR_COLUMN_NUM; y++) {
                r.set(cur_x, cur_y,
                        COLOR_TILE_WIDTH_SIZE + cur_x,
                        COLOR_TILE_HEIGHT_SIZE + cur_y);
                
                // the last tile shows the rainbow or the user's own color
                if(x == (COLOR_ROW_NUM-1) && y == (COLOR_COLUMN_NUM -1) &&(setting==false)){
                	if(user_selectedColor == 0){
                		canvas.drawBitmap(rainbow, r.left, r.top, null);
                	}else{
                		// Square bitmap, since both sides use the tile width.
                		Bitmap bitmapColor = Bitmap.createBitmap(COLOR_TILE_WIDTH_SIZE, COLOR_TILE_WIDTH_SIZE, Bitmap.Config.RGB_565);
                		Canvas c = new Canvas(bitmapColor);
                		Paint p = new Paint();
                		p.setStyle(Paint.Style.FILL);
                		p.setDither(true);
                		p.setColor(user_selectedColor);
                		c.drawRect(new Rect(0, 0, COLOR_TILE_WIDTH_SIZE, COLOR_TILE_WIDTH_SIZE), p);
                		canvas.drawBitmap(bitmapColor, r.left, r.top, null);
                	}
                }else{
                    // setShadowColor must run right before this draw, because colored holds only
                    // one tile at a time.
                    setShadowColor(COLORS[COLOR_COLUMN_NUM * x +y]);
                    canvas.save();
                    canvas.translate(r.left, r.top);
                    canvas.drawBitmap(colored, 0, 0, null);                    
                    canvas.restore();
                }
                if (COLOR_COLUMN_NUM * x + y == mCurColrIndx) {
                	Log.e("ColorPickerView", "index = " + mCurColrIndx);
                	select_rect.set(r);
                }
                
                cur_x += (COLOR_WIDTH + INTERVAL_BETWEEN_TILE);
            }
            cur_x = THICKNESS_OF_PEN_FOCUS;
            cur_y += (COLOR_HEIGHT + INTERVAL_BETWEEN_TILE);
        }
        // Grows the remembered tile by the focus thickness; if no tile matched mCurColrIndx, the
        // rectangle stays empty at the origin.
        select_rect.left = select_rect.left - THICKNESS_OF_PEN_FOCUS;
        select_rect.right = select_rect.right + THICKNESS_OF_PEN_FOCUS - FOCUS_SIZE_VALUE;
        select_rect.top = select_rect.top - THICKNESS_OF_PEN_FOCUS;
        select_rect.bottom = select_rect.bottom + THICKNESS_OF_PEN_FOCUS - FOCUS_SIZE_VALUE;
        mSelectDrawable.setBounds(select_rect);
        mSelectDrawable.draw(canvas);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	// The grid and bitmaps are only set up again when the bounds change.
    	if (changed) {
    		initColorPicker(right - left, bottom - top); 
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColors(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        // ACTION_DOWN picks nothing, while moves and the release both pick, so the highlight
        // follows the finger and the click sound plays only on release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                changeColor(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // sound cue
            	playSoundEffect(SoundEffectConstants.CLICK);
                changeColor(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
    
    @Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// Delegates to View unchanged.
		event.getAction();
		return super.dispatchTrackballEvent(event);
	}
}
