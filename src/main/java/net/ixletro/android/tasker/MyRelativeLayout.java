/*
 * RelativeLayout that can draw a dot grid and a dashed or solid frame over its area, and snap
 * coordinates to that grid. The grid is centred: the width or height left over modulo the cell
 * size is halved, so dots start at half the remainder, and snapX and snapY use the same offset so
 * snapped positions line up with drawn dots. updateWillNotDraw keeps onDraw switched off unless
 * the grid or frame is on, and each setter for those two calls it. A listener can be told the new
 * size whenever layout changes.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout
{
	// put a grid over the layout
	
	private static final Cap defaultFrameCap = Cap.ROUND;
	private Paint gridPaint = new Paint();   // the one to draw the dots
	private int gridCellSize = 0;   // this a zero size, grid and frame are off by default
	private boolean frameEnabled = false;
	private int frameColour = 0xffffffff;
	private int frameWidth = 6;
	private int frameDotLength = 16;
	private Cap frameCap = defaultFrameCap;
	
	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.gridPaint.setColor(0xffffffff);
		this.gridPaint.setStrokeWidth(1);
	}

	/**
	 * Returns n unchanged with no grid. With cell 20 and dimension 250 the offset is 5: n=1 snaps
	 * to 0, n=248 snaps to 250, and n=37 has remainder 17 above 10, so it rounds up to 40 and then
	 * gets the offset, giving 45.
	 */
	private int snapToGrid(int n, int dimension) {
		if (this.gridCellSize <= 0)
			return n;
		int offset = dimension % this.gridCellSize / 2;
		if (n < offset / 2)  // note: offset/2 not offset, ie can snap to 4 cells before leftmost one
			n = 0;
		else {
			if (n > dimension - offset + (offset)/2) // extra half offset for last cell
				n = dimension; 
			else {
				int cellRem = n % this.gridCellSize;
				n = (cellRem > this.gridCellSize/2) ? (n - cellRem + this.gridCellSize) : (n - cellRem);
				n += offset;
			}
		}
		return n;
	}

	private void updateWillNotDraw() {
		// Lets onDraw run only when there is a grid or frame to draw.
		setWillNotDraw(!((this.gridCellSize != 0) || this.frameEnabled));
	}
	
	public final int snapX(int n) { return snapToGrid(n, getWidth()); }
	/**
	 * Snaps the far edge nToEnd+size and returns the size that puts that edge on the grid, less
	 * one; snapYFromEnd does the same without the minus one. With cell 20, width 250, nToEnd 10
	 * and size 27 the edge 37 snaps to 45, giving 27 + 8 - 1 = 34.
	 */
	public final int snapXFromEnd(int nToEnd, int size) { 
		return size - (nToEnd + size - snapToGrid(nToEnd + size, getWidth())) - 1; 
	}
	
	public final int snapY(int n) { return snapToGrid(n, getHeight()); }
	public final int snapYFromEnd(int nToEnd, int size) { 
		return size - (nToEnd + size - snapToGrid(nToEnd + size, getHeight())); 
	}
	public final int getGridCellSize() { return this.gridCellSize; }
	/**
	 * Needs a nonzero cell size; with 0 the modulo throws ArithmeticException.
	 */
	public final int getGridOffsetX() { return getWidth() % this.gridCellSize / 2; }
	public final int getGridOffsetY() { return getHeight() % this.gridCellSize / 2; }
	public final boolean isFrameEnabled() { return this.frameEnabled; }
	
    public void setGridCellSize(int size) {
    	this.gridCellSize = size;
    	updateWillNotDraw();
    }
    
    public void setFrame(boolean enabled) {
    	this.frameEnabled = enabled;
    	updateWillNotDraw();
    }
    
    public void setFrameColour(int c) {
    	this.frameColour = c;
    }
    
    /**
     * Line clears the dash length so onDraw draws solid and keeps the previous cap; the dot styles
     * set both the cap and a length of 16 or 32.
     */
    public void setFrameStyle(FrameStyle style) {
    	switch (style) {
    	case Line:
    		this.frameDotLength = 0;
			break;
    	case ShortSquareDots:
    		this.frameCap = Cap.SQUARE;
    		this.frameDotLength = 16;
    		break;
    	case ShortRoundDots:
    		this.frameCap = Cap.ROUND;
    		this.frameDotLength = 16;
    		break;
    	case LongSquareDots:
    		this.frameCap = Cap.SQUARE;
    		this.frameDotLength = 32;
    		break;
    	case LongRoundDots:
    		this.frameCap = Cap.ROUND;
    		this.frameDotLength = 32;
    		break;
    	}
    	
    }

    public void setFrameDotLength(int l) {
    	this.frameDotLength = l;
    }

    public void setFrameWidth(int w) {
    	this.frameWidth = w;
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if ((this.gridCellSize > 0) || this.frameEnabled) {
			final int h = getHeight();
			final int w = getWidth();

			if (this.gridCellSize > 0) {
				// Same half-remainder inset as snapToGrid, so with width 250 and cell 20 dots sit
				// at x = 5, 25, ..., 245.
				final float inset  = getWidth() % this.gridCellSize / 2f, yinset  = getHeight() % this.gridCellSize / 2f;
				for (float x = inset; x < w; x += gridCellSize)
					for (float y = yinset; y < h; y += gridCellSize)
						canvas.drawPoint(x, y, this.gridPaint);
			}
			
			if (this.frameEnabled) {
				Paint paint = new Paint();
				paint.setStrokeCap(this.frameCap);
				// Equal dash and gap lengths with a phase of 1; a length of 0 leaves the line
				// solid.
				if (this.frameDotLength > 0)
					paint.setPathEffect(new DashPathEffect(new float[] {this.frameDotLength, this.frameDotLength}, 1));

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(AppUtilities.toPixels(this.frameWidth));
				paint.setColor(this.frameColour);
				canvas.drawRect(0, 0, w, h, paint);
			}
		}
	}

	
	// layout callback mechanism
	
	private LayoutListener layoutCallback = null;
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r,
			int b) {
		// Size comes from the new bounds; the callback fires only when the layout changed, after
		// super has placed the children.
		final int w = r - l, h = b - t;
		super.onLayout(changed, l, t, r, b);
		if (changed && (layoutCallback != null))
			layoutCallback.onLayoutChanged(w, h);
	}

	public void setOnLayoutCallback(LayoutListener callback) {
		this.layoutCallback = callback;
	}
	
}
