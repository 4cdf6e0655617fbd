package com.privovia;

/**
 * One album (folder) or one image of an album: media id, file size, album name, date, folder
 * path and the number of image files in the folder.
 */
public class ImageAlbum {

	private long id;
	private String albumName;
	private String date;
	private String path;
	private int no_of_subFiles;

	public ImageAlbum(long id, long size, String albumName, String date, String path, int no_of_subFiles) {
		this.id = id;
		this.albumName = albumName;
		this.date = date;
		this.path = path;
		this.no_of_subFiles = no_of_subFiles;
	}

	public long getId() {
		return id;
	}

	/** MediaStore keeps an image's thumbnail under the image's own id. */
	public long getThumbId() {
		return id;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getPath() {
		return path;
	}

	public int getNo_of_subFiles() {
		return no_of_subFiles;
	}
}
