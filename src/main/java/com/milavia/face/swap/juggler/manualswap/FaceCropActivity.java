package com.milavia.face.swap.juggler.manualswap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.milavia.face.swap.juggler.OptScreenActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * Manual swap: the photo handed over in ImagePickerScreen.fetchedImage is shown in a CropView;
 * Crop cuts the framed face out, keeps it in internal storage and lists it with the faces kept
 * before. The face cropped or picked from the list is then laid over the photo, where one finger
 * drags it and two fingers turn and scale it. Done draws it into a copy of the photo, hands that
 * on in fetchedImage and goes back to home, which opens the result screen with it.
 */
public class FaceCropActivity extends Activity {

	Bitmap photo;
	FrameLayout canvasHolder;
	CropView cropView;
	SwapView swapView;
	ImageProperties face;
	FaceAdapter faceAdapter;
	InternalMemory internal;
	View cropButton, doneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = ImagePickerScreen.fetchedImage;
		if (photo == null || photo.isRecycled()) {
			Toast.makeText(this, "Image not Received,try again", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.manual_crop);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// a square the width of the screen holds the photo, whose longer side is at most that
		canvasHolder = (FrameLayout) findViewById(R.id.manual_canvas);
		canvasHolder.getLayoutParams().height = width;
		cropView = new CropView(this, width, width, photo);
		canvasHolder.addView(cropView);

		internal = new InternalMemory(this);
		ListView faceList = (ListView) findViewById(R.id.manual_faces);
		faceAdapter = new FaceAdapter(this, metrics.widthPixels, metrics.heightPixels, faceList);
		File[] kept = internal.getAllPathList();
		if (kept != null) {
			// names carry the time they were cropped: newest first
			Arrays.sort(kept, Collections.reverseOrder());
			for (File file : kept)
				faceAdapter.getfilePaths().add(file.getAbsolutePath());
		}
		faceList.setAdapter(faceAdapter);
		faceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = new File(faceAdapter.getfilePaths().get(position));
				Bitmap chosen = internal.loadImageFromStorage(file.getParent(), file.getName());
				if (chosen != null)
					placeFace(chosen);
			}
		});

		cropButton = findViewById(R.id.manual_crop);
		cropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropFace();
			}
		});
		doneButton = findViewById(R.id.manual_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}

	void cropFace() {
		Bitmap cut = cropView.cropTheImage();
		String name = "face_" + System.currentTimeMillis() + ".png";
		String dir = internal.saveToInternalSorage(cut, name);
		faceAdapter.getfilePaths().add(0, dir + File.separator + name);
		faceAdapter.notifyDataSetChanged();
		placeFace(cut);
	}

	/** Lays the face over the middle of the photo, a third of the photo's width across. */
	void placeFace(Bitmap bitmap) {
		if (swapView == null) {
			canvasHolder.removeAllViews();
			cropView = null;
			swapView = new SwapView(this);
			canvasHolder.addView(swapView, new FrameLayout.LayoutParams(photo.getWidth(),
					photo.getHeight(), Gravity.CENTER));
			cropButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
		}
		face = new ImageProperties(bitmap, photo.getWidth() * .5f, photo.getHeight() * .5f);
		face.setScaleFactor(photo.getWidth() / 3f / bitmap.getWidth());
		swapView.invalidate();
	}

	void done() {
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		face.onDraw(new Canvas(result));
		ImagePickerScreen.fetchedImage = result;
		Intent home = new Intent(this, OptScreenActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(home);
		finish();
	}

	@Override
	public void onBackPressed() {
		// left without a result: home must not show the bare photo
		ImagePickerScreen.fetchedImage = null;
		super.onBackPressed();
	}

	/** The photo at its own size with the face over it; view coordinates are photo pixels. */
	class SwapView extends View {
		boolean dragging;
		float startDistance, startAngle, startScale, startRotation;

		SwapView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(photo, 0, 0, null);
			face.onDraw(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = face.isTouch(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				dragging = false;
				if (event.getPointerCount() == 2) {
					startDistance = distance(event);
					startAngle = angle(event);
					startScale = face.getScaleFactor();
					startRotation = face.getAngle();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2 && startDistance > 0) {
					face.setScaleFactor(startScale * distance(event) / startDistance);
					face.setAngle(startRotation + angle(event) - startAngle);
				} else if (dragging) {
					face.imagePositionXY(event);
				}
				invalidate();
				break;
			default:
				// a finger lifted or the gesture cancelled
				dragging = false;
				startDistance = 0;
				break;
			}
			return true;
		}

		float distance(MotionEvent event) {
			return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
		}

		float angle(MotionEvent event) {
			return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
					event.getX(1) - event.getX(0)));
		}
	}
}
