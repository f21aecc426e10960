/*
 * A GridView that paints shelf artwork behind its items. The three frame bitmaps are decoded once
 * in the constructor. dispatchDraw tiles the centre frame in rows of the left frame's height, then
 * calls super so the grid's children draw on top.
 */
package com.eldarex.appmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.cyleren.ffy.R;

public	class ShelvesView extends GridView {
	
	Bitmap leftFrame;
	Bitmap rightFrame;
	Bitmap centerFrame;

	public ShelvesView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		leftFrame = BitmapFactory.decodeResource(getResources(), R.drawable.shelf_left_frame);
		rightFrame = BitmapFactory.decodeResource(getResources(),	R.drawable.shelf_right_frame);
		centerFrame = BitmapFactory.decodeResource(getResources(), 	R.drawable.shelf_center_frame);
		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int gridWidth, gridHeight, frameWidth, frameHeight, centerFrameWidth, rightFrameWidth;
		// Rows start at the first visible child's top, so the tiles scroll with the content; an
		// empty grid starts at 0.
		int topOfFirstVisibleIcon = getChildCount() > 0 ? getChildAt(0).getTop(): 0;

		gridWidth = getWidth();
		gridHeight = getHeight();
		frameWidth = leftFrame.getWidth();
		rightFrameWidth = rightFrame.getWidth();
		centerFrameWidth = centerFrame.getWidth();
		frameHeight = leftFrame.getHeight();

		for (int top = topOfFirstVisibleIcon; top < gridHeight; top += frameHeight) { 
			for (int left = frameWidth; left < ( (gridWidth - rightFrameWidth)); left += centerFrameWidth)
				if(left>frameWidth*3 && left<gridWidth-rightFrameWidth*3&& left>0){
					canvas.drawBitmap(centerFrame, left, top, null);
				}
		}

		super.dispatchDraw(canvas);
	}
}
