/*
 * SeekBar with an offset minimum, optional value labels along the bottom, rotation for vertical
 * use and a scalable thumb. Progress stays 0..getMax() in the base class; minValue is only added
 * when labels are drawn, so the shown range is minValue to minValue+getMax(). Before the base
 * class draws, onDraw centres the thumb vertically and scales it about its centre, which applies
 * only once setThumb has supplied a thumb.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar
{
	private boolean showValues = false;
	private Orientation orientation = Orientation.Horizontal;

	private Drawable thumb = null;

	private int minValue = 0;
	private static final int[] keyIds = {2022, 1132, 836};	
	
	public static String[] loadStrings(Resources r) { return ResourceHelper.getStrings(r, keyIds); }
	
	public MySeekBar(Context context) {
		super(context);
	}

	private int indicatorTextSize = 16;
	private int indicatorPadding = 4;
	
	@Override
	public void onDraw(Canvas c) {
		if (this.thumb != null) {
			final Rect thumbRect = this.thumb.getBounds();
			final int h = getHeight();
			// When rotated, the thumb's width is used as its extent across the track.
			final int height = (orientation != Orientation.Horizontal) ? thumbRect.width() : thumbRect.height();
			thumbRect.top = h / 2 - height / 2;
			thumbRect.bottom = thumbRect.top + height;

			if (scale != 1.0) {
				// The first scaled draw records the unscaled bounds, and later draws scale from
				// that copy so the thumb does not grow each frame. Example: base width 40, scale
				// 1.5 and current width 40 give dw = (60 - 40) / 2 = 10, widening 10 on each side.
				if (baseBounds == null)
					baseBounds = new Rect(thumbRect);
				final int dw = ((int)(scale * baseBounds.width()) - thumbRect.width()) / 2; 
				thumbRect.left -= dw;
				thumbRect.right += dw;
				final int dh = ((int)(scale * baseBounds.height()) - thumbRect.height()) / 2;
				thumbRect.top -= dh;
				thumbRect.bottom += dh;
			}
				
			this.thumb.setBounds(thumbRect);			
		}
		
		super.onDraw(c);

		if (this.showValues) {
			final Paint p = new Paint();
			p.setTextSize(this.indicatorTextSize);

			final int y = getHeight() - this.indicatorTextSize;
			final int left = this.indicatorPadding;

			final String min = String.valueOf(this.minValue);
			final int minWidth = AppUtilities.textWidth(min, p);

			final String max = String.valueOf(this.minValue + getMax());
			final int maxWidth = AppUtilities.textWidth(max, p);
			final int right = getWidth() - maxWidth - this.indicatorPadding;

			final String progress = String.valueOf(this.minValue + getProgress());
			// The progress label ends at the progress fraction of the width, then is clamped
			// between the min and max label positions: width 200, max 100, progress 50 and label
			// width 12 give x = 88.
			final float relProgress = (float)getProgress() / getMax() ; 
			final int progressWidth = AppUtilities.textWidth(progress, p);
			float x = (relProgress * getWidth()) - progressWidth;
			if (x < left) x = left;
			else if (x > right) x = right;
			
			p.setColor(ThemeColors.getTextColour(getContext()));
			// The min and max labels are drawn only where the progress label leaves room for them.
			if (x > left + minWidth)
				c.drawText(min, left, y, p);
			if (x < right - progressWidth)
				c.drawText(max, right, y, p);
			c.drawText(progress, x, y, p);
		}
		
	}

	public void setOrientation(Orientation o) {
		this.orientation = o;
		switch (o) {
		case Horizontal:
			setRotation(0);
			break;
		case VLeft:
			setRotation(-90);
			break;
		case VRight:
			setRotation(90);
			break;
		default:
			break;
		}
	}


	public void setShowValues(boolean s) {
		this.showValues = s;
	}
	
	public void setIndicatorTextSize(int size) {
		this.indicatorTextSize = size;
	}
	
	public void setMyMin(int min) { this.minValue = min; }

	// custom thumb
	
	@Override
	public void setThumb(Drawable thumb) { 
		this.thumb = thumb;
		super.setThumb(thumb);
	}

	/**
	 * Set by setScale and read on the next draw; setScale does not itself ask for a redraw.
	 */
	private double scale = 1.0;
	private Rect baseBounds = null;
	
	public void setScale(double s) {
		this.scale = s;
		
	}
}
