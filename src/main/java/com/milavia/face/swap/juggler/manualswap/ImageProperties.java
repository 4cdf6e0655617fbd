/*
 * A bitmap placed on a canvas at a centre point, with a rotation in degrees and a scale factor.
 * onDraw rotates and scales the canvas about that centre and draws the bitmap centred there.
 * isTouch hit-tests a point by rotating it back into the image's unrotated frame, and it records
 * the point in prevX/prevY. imagePositionXY then drags the centre by the distance from that point.
 * canvasWidth and canvasHeight are set only in onDraw, so the bounds checks in isTouch and
 * imagePositionXY rely on a draw having happened first.
 */
package com.milavia.face.swap.juggler.manualswap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class ImageProperties {

	private float angle = 0;
	private float scalefactor = 1f;
	private float centerX, centerY;
	Bitmap imageBitmap;

	float prevX = 0, prevY = 0;
	/**
	 * The centre given to the constructor, kept while centerX/centerY move.
	 */
	float mainCenterX, mainCenterY;
	/**
	 * Refreshed from the bitmap by the constructor, setImageBitmap and setWidth/setHeight;
	 * getWidth and getHeight read the bitmap directly instead.
	 */
	private float imageWidth, imageHeight;

	float canvasWidth, canvasHeight;

	public ImageProperties(Bitmap bitmap, float centerx, float centery) {
		this.imageBitmap = bitmap;
		this.centerX = centerx;
		this.centerY = centery;
		this.mainCenterX = centerx;
		this.mainCenterY = centery;
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();

	}

	void onDraw(Canvas canvas) {

		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();

		canvas.save();
		// Rotation and scale both pivot on the centre, and the unscaled bitmap is drawn from its
		// top-left so that its middle lands on that centre.
		canvas.rotate(angle, centerX, centerY);
		canvas.scale(scalefactor, scalefactor, centerX, centerY);
		float x = centerX - (imageBitmap.getWidth() * 0.5f);
		float y = centerY - (imageBitmap.getHeight() * 0.5f);
		if (imageBitmap != null) {
			canvas.drawBitmap(imageBitmap, x, y, null);
		}
		canvas.restore();
	}

	public boolean isTouch(float x, float y) {
		double cosA = Math.cos(-angle * Math.PI / 180);
		double sinA = Math.sin(-angle * Math.PI / 180);
		double xOld;
		double yOld;
		double imageLeft = centerX - imageBitmap.getWidth() * scalefactor / 2;
		double imageRight = centerX + imageBitmap.getWidth() * scalefactor / 2;
		double imageBottom = centerY + imageBitmap.getHeight() * scalefactor
				/ 2;
		double imageTop = centerY - imageBitmap.getHeight() * scalefactor / 2;
		// Rotates the touch point by -angle about the centre. For example, with angle 90 a touch
		// at (cx+10, cy) maps to (cx, cy-10), which is then tested against the scaled, unrotated
		// box.
		xOld = centerX + ((x - centerX) * cosA - (y - centerY) * sinA);
		yOld = centerY + ((x - centerX) * sinA + (y - centerY) * cosA);
		if (imageLeft <= xOld && xOld <= imageRight && imageTop <= yOld
				&& yOld <= imageBottom && y <= canvasHeight) {
			prevX = x;
			prevY = y;
			return true;

		} else {
			return false;
		}

	}

	void setPreXY(float x, float y) {
		prevX = x;
		prevY = y;
	}

	public Bitmap getImage() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap image) {
		this.imageBitmap = image;
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
	}

	public void imagePositionXY(MotionEvent ev) {

		float mainWidth = mainCenterX * scalefactor;
		float mainHeight = mainCenterY * scalefactor;
		float mainTranslateHeight = mainWidth - mainCenterX;
		float mainTranslateWidth = mainHeight - mainCenterY;
		float x = ev.getX();
		float translateX = prevX - x;
		float y = ev.getY();
		float translateY = prevY - y;

		centerX = centerX - translateX;
		centerY = centerY - translateY;
		// Each axis is checked on its own. A move that puts the centre at or beyond 0 or the
		// canvas size is undone on that axis, so a centerX of 5 dragged left by 10 stays at 5.
		// prevX/prevY still advance, so the next step is measured from the finger's new place.
		centerX = (centerX > 0 && centerX < canvasWidth) ? centerX : (centerX + translateX);
		centerY = (centerY > 0 && centerY < canvasHeight) ? centerY : (centerY + translateY);
		prevX = x;
		prevY = y;

	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return this.angle;
	}

	public float getScaleFactor() {
		return this.scalefactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scalefactor = scaleFactor;
	}

	public void setCenterX(float centerx) {
		this.centerX = centerx;
	}

	public void setCenterY(float centery) {
		this.centerY = centery;
	}

	public void setWidth() {
		this.imageWidth = imageBitmap.getWidth();
	}

	public float getWidth() {
		return this.imageBitmap.getWidth();
	}

	public void setHeight() {
		this.imageHeight = imageBitmap.getHeight();
	}

	public float getHeight() {
		return this.imageBitmap.getHeight();
	}

	public float getCenterX() {
		return this.centerX;
	}

	public float getCenterY() {
		return this.centerY;
	}

	/**
	 * The edges of the scaled box, ignoring rotation.
	 */
	protected float getImageLeft() {
		return (centerX - (0.5f * imageBitmap.getWidth()) * this.scalefactor);
	}

	protected float getImageRight() {
		return (centerX + (0.5f * imageBitmap.getWidth()) * this.scalefactor);
	}

	protected float getImageTop() {
		return (centerY - (0.5f * imageBitmap.getHeight()) * this.scalefactor);
	}

	protected float getImageBottom() {
		return (centerY + (0.5f * imageBitmap.getHeight()) * this.scalefactor);
	}

}
