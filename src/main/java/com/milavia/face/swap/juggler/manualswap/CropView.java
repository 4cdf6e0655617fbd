/*
 * Draws a bitmap centred in a width x height area, with a dashed crop rectangle and four edge
 * handles over it. Touch input either drags the whole rectangle inside the image bounds or moves
 * one edge by its handle. left/top/right/bottom hold the rectangle as floats in view coordinates.
 * rec is its integer copy, refreshed in onDraw and used for hit tests and for cropping.
 * cropTheImage cuts rec out of the image, scales it to fit, and sets isSetCrop, after which onDraw
 * shows only the cropped result.
 */
package com.milavia.face.swap.juggler.manualswap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.milavia.face.swap.juggler.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CropView extends View implements View.OnTouchListener {
	Bitmap image;
	int width, height;
	Rect rec;

	/**
	 * Values stored in touchPoint to record which handle a drag started on.
	 */
	public static final int LEFT_POINT_TOUCH = 1;
	public static final int TOP_POINT_TOUCH = 2;
	public static final int RIGHT_POINT_TOUCH = 3;
	public static final int BOTTOM_POINT_TOUCH = 4;

	int initY;
	int initX;
	float dx, dy;
	boolean isRestart;
	boolean isSetCrop;

	public CropView(Context context, int width, int height, Bitmap image) {
		super(context);
		Log.i("test", "image in oncreate " + image);
		this.image = image;
		pointBitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.radio);
		this.height = height;
		this.width = width;
		paintShape.setColor(Color.WHITE);
		paintShape.setStyle(Paint.Style.STROKE);
		paintShape.setStrokeWidth(8f);
		paintShape.setPathEffect(new DashPathEffect(new float[] { 20, 20, 20 }, 0));

		rec = new Rect();
		// The rectangle starts centred and half the image's size. A 1080x1600 view with an 800x600
		// image gives a rectangle from 340,650 to 740,950. The image then spans 140..940
		// horizontally and 500..1100 vertically.
		left = (int) (width * .5f - image.getWidth() * .25f);
		top = (int) (height * .5f - image.getHeight() * .25f);
		right = (int) (width * .5f + image.getWidth() * .25f);
		bottom = (int) (height * .5f + image.getHeight() * .25f);

		imageLeft = (int) (width * .5f - image.getWidth() * .5f);
		imageTop = (int) (height * .5f - image.getHeight() * .5f);
		imageRight = (int) (width * .5f + image.getWidth() * .5f);
		imageBottom = (int) (height * .5f + image.getHeight() * .5f);

		this.setOnTouchListener(this);

		this.invalidate();
	}

	/**
	 * Swaps only the bitmap; the image bounds and the rectangle still come from the image passed
	 * to the constructor.
	 */
	void setImage(Bitmap bitmap) {
		this.image = bitmap;
	}

	Bitmap pointBitmap;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		if (!isSetCrop) {
			canvas.drawBitmap(image, width * .5f - image.getWidth() * .5f,
					height * .5f - image.getHeight() * .5f, null);
			Log.i("left", "left " + left + "top " + top + " right " + right
					+ " bottom " + bottom);
			// rec is updated only here. Hit tests in onTouch and the crop in cropTheImage
			// therefore use the rectangle as of the last draw, truncated to ints.
			rec.set((int) left, (int) top, (int) right, (int) bottom);
			// handles on the four sides of the crop rectangle
			canvas.drawBitmap(pointBitmap, rec.left + rec.width() / 2
					- pointBitmap.getWidth() / 2, rec.top
					- pointBitmap.getWidth() / 2, null);
			canvas.drawBitmap(pointBitmap, rec.right - pointBitmap.getWidth()
					/ 2, rec.top + rec.height() / 2, null);
			canvas.drawBitmap(pointBitmap, rec.left + rec.width() / 2
					- pointBitmap.getWidth() / 2, rec.bottom
					- pointBitmap.getWidth() / 2, null);
			canvas.drawBitmap(pointBitmap, rec.left - pointBitmap.getWidth()
					/ 2, rec.height() / 2 + rec.top, null);
			canvas.drawRect(rec, paintShape);
			// When isRestart is set, the whole canvas is cleared after drawing and the flag is
			// reset, so the next frame draws normally.
			if (isRestart) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				isRestart = false;
			}
		} else {
			// After a crop only the cropped bitmap is drawn, centred, with no rectangle or
			// handles.
			canvas.drawBitmap(croppedBitmap, width * .5f - croppedBitmap.getWidth() * .5f,
					height * .5f - croppedBitmap.getHeight() * .5f, null);
		}
	}

	Paint paintShape = new Paint();
	Bitmap croppedBitmap;
	float left, top, right, bottom;
	int imageLeft;
	int imageTop;
	int imageRight;
	int imageBottom;
	boolean touchPointBitmap;
	int touchPoint;

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true from DOWN keeps the MOVE events for this gesture coming. A DOWN outside
		// every zone returns false, so the rest of that gesture is ignored.
		boolean toReturn = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i("onto", "just on ondown view x is " + (int) event.getX() + " left is "
					+ rec.left);
			// Each handle's hit zone reaches half the handle width plus 20 px around its centre.
			// With a 40 px handle, the left zone spans rec.left plus or minus 40. Zones are tested
			// left, right, top, bottom, then the interior, so on a small rectangle overlapping
			// zones go to the earlier handle.
			if ((int) event.getX() > rec.left - pointBitmap.getWidth() / 2 - 20
					&& (int) event.getX() < rec.left + pointBitmap.getWidth() / 2 + 20
					&& (int) event.getY() > rec.top + rec.height() / 2
							- pointBitmap.getWidth() / 2 - 20
					&& (int) event.getY() < rec.top + rec.height() / 2
							+ pointBitmap.getWidth() / 2 + 20)

			{
				Log.i("onto", "left point touch");
				initX = (int) event.getX();
				initY = (int) event.getY();

				touchPointBitmap = true;
				touchPoint = LEFT_POINT_TOUCH;

			}

			else if ((int) event.getX() > rec.right - pointBitmap.getWidth() / 2 - 20
					&& (int) event.getX() < rec.right + pointBitmap.getWidth() / 2
							+ 20
					&& (int) event.getY() > rec.top + rec.height() / 2
							- pointBitmap.getWidth() / 2 - 20
					&& (int) event.getY() < rec.top + rec.height() / 2
							+ pointBitmap.getWidth() / 2 + 20)

			{
				Log.i("onto", "right point touch");
				initX = (int) event.getX();
				initY = (int) event.getY();
				touchPointBitmap = true;
				touchPoint = RIGHT_POINT_TOUCH;
			}

			else if ((int) event.getX() > rec.left + rec.width() * .5f
					- pointBitmap.getWidth() / 2 - 20
					&& (int) event.getX() < rec.left + rec.width() * .5f
							+ pointBitmap.getWidth() / 2 + 20
					&& (int) event.getY() > rec.top - pointBitmap.getWidth() / 2 - 20
					&& (int) event.getY() < rec.top + pointBitmap.getWidth() / 2 + 20)

			{
				Log.i("onto", "top point touch");
				initX = (int) event.getX();
				initY = (int) event.getY();
				touchPointBitmap = true;
				touchPoint = TOP_POINT_TOUCH;
			}

			else if ((int) event.getX() > rec.left + rec.width() * .5f
					- pointBitmap.getWidth() / 2 - 20
					&& (int) event.getX() < rec.left + rec.width() * .5f
							+ pointBitmap.getWidth() / 2 + 20
					&& (int) event.getY() > rec.bottom - pointBitmap.getWidth() / 2
							- 20
					&& (int) event.getY() < rec.bottom + pointBitmap.getWidth()
							/ 2 + 20)

			{
				Log.i("onto", "bottom point touch");
				initX = (int) event.getX();
				initY = (int) event.getY();
				touchPointBitmap = true;
				touchPoint = BOTTOM_POINT_TOUCH;
			}

			else if ((int) event.getX() > rec.left && (int) event.getX() < rec.right
					&& (int) event.getY() > rec.top && (int) event.getY() < rec.bottom) {

				initX = (int) event.getX();
				initY = (int) event.getY();
			}

			else
				toReturn = false;

			break;
		case MotionEvent.ACTION_UP:

			touchPointBitmap = false;
			dx = 0f;
			dy = 0f;
			toReturn = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The deltas are measured from the previous event, because initX and initY are reset
			// after every move. For example, DOWN at x=500 then MOVE to 510 gives dx=10, and the
			// next delta is measured from 510.
			dx = event.getX() - initX;
			dy = event.getY() - initY;
			Log.i("onto", "onmove x is " + event.getX() + " y " + event.getY()
					+ " initx  " + initX + " inity " + initY + " dx is " + dx
					+ " dy " + dy);
			if (!touchPointBitmap) {
				// drag the whole rectangle, kept inside the image
				if (event.getX() >= imageLeft && event.getX() <= imageRight
						&& event.getY() >= imageTop
						&& event.getY() <= imageBottom) {
					Log.i("onto", "inside touch");
					// An edge moves only if the whole rectangle stays inside the image, so
					// dragging keeps its size; each test is made before either edge moves.
					boolean insideX = left + dx >= imageLeft && right + dx <= imageRight;
					boolean insideY = top + dy >= imageTop && bottom + dy <= imageBottom;
					if (insideX)
						left = dx + left;
					if (insideX)
						right = dx + right;
					if (insideY) {

						Log.i("see", "rect top " + (top + dy) + " image top "
								+ imageTop);
						top = dy + top;
					}
					if (insideY)
						if (!(top == imageTop && imageBottom == bottom + dy)) {
							Log.i("see", "rect top " + (top + dy)
									+ " image top " + imageTop + "first "
									+ (top + dy != imageTop)
									+ " second"
									+ (imageBottom != bottom + dy));
							bottom = dy + bottom;
						}
				}

			} else {
				// resize from the touched handle, keeping a minimum size of 40
				switch (touchPoint) {
				case LEFT_POINT_TOUCH:
					if ((dx + left < right - 40) && left + dx >= imageLeft)
						left = dx + left;
					break;
				case TOP_POINT_TOUCH:
					if ((dy + top < bottom - 40) && top + dy >= imageTop)
						top = dy + top;
					break;
				case RIGHT_POINT_TOUCH:
					if ((dx + right > left + 40) && right + dx <= imageRight)
						right = dx + right;
					break;
				case BOTTOM_POINT_TOUCH:
					if ((dy + bottom > top + 40) && bottom + dy <= imageBottom)
						bottom = dy + bottom;
					break;
				}

			}

			initX = (int) event.getX();
			initY = (int) event.getY();
			this.invalidate();
			break;
		// Other actions, such as CANCEL, return false without clearing touchPointBitmap.
		default:
			toReturn = false;
			break;
		}

		return toReturn;
	}

	/**
	 * The scale is the smaller of width/rectWidth and 0.8*height/rectHeight, so the result fits
	 * the full width and 80% of the height. Example: a 400x300 rec in a 1080x1600 view gives 2.7
	 * against 4.27, so 2.7, and the output is 1080x810. The source offset is rec minus the image
	 * origin, e.g. 340-140=200.
	 */
	public Bitmap cropTheImage() {
		isSetCrop = true;
		Log.i("tag ", "before width  " + image.getWidth() + " hei "
				+ image.getHeight());
		float ratiox = width * 1f / (rec.right - rec.left);
		float ratioy = height * .8f / (rec.bottom - rec.top);
		float ratio = Math.min(ratiox, ratioy);
		Matrix mat = new Matrix();
		mat.setScale(ratio, ratio);
		croppedBitmap = Bitmap.createBitmap(image, rec.left - imageLeft, rec.top
				- imageTop, rec.right - rec.left, rec.bottom - rec.top, mat, true);
		System.gc();
		this.invalidate();
		return croppedBitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This local width shadows the field. The measured width comes from the spec, while the
		// height is always the constructor's height, whatever the spec says.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
