/*
 * Saves and loads bitmaps as PNG files in the app's private "imageDir" directory and lists that
 * directory's files. The constructor fills the static PATH, which getAllPathList reads, so an
 * instance must be built before the first listing.
 */
package com.milavia.face.swap.juggler.manualswap;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;

public class InternalMemory {
	
	Context context;
	public static String PATH = null;
	public InternalMemory(Context context) {
		this.context = context;
		ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
		PATH = cw.getDir("imageDir", Context.MODE_PRIVATE).getPath() + "/";
		Log.d("check","internal memory path "+PATH);
	}
	/**
	 * Returns the directory path rather than the file path, whether or not the save worked; pass
	 * it with the same name to loadImageFromStorage.
	 */
	String saveToInternalSorage(Bitmap bitmapImage, String name) {
		ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(directory, name);// filename
		Log.i("path", mypath.getAbsolutePath() + "");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			// PNG is lossless, so the quality value of 100 has no effect.
			boolean saved = bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			Log.i("path", mypath.getAbsolutePath() + " saved " + saved);
			fos.close();
		} catch (Exception e) {
			Log.i("path", mypath.getAbsolutePath() + " not able to save");
			e.printStackTrace();
		}
		return directory.getAbsolutePath();
	}

	Bitmap loadImageFromStorage(String path, String name) {
		Bitmap b=null;
		try {
			File f = new File(path, name);
			
			FileInputStream fis = new FileInputStream(f);
			 // Returns null if the file cannot be read or decoded.
			 b = BitmapFactory.decodeStream(fis);
			fis.close();
			Log.d("path", "loadImageFromStorage path "+path+" fileName "+name+" bitmap"+b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	

	File[] getAllPathList() {
		// Returns null if PATH is not a directory, and the order of the files is not fixed.
		File[] listFiles = new File(PATH).listFiles();
		Log.d("path", "getAllPathList path "+PATH);
		return listFiles;
	}
}
