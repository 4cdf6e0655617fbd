package com.privovia;

/**
 * One album (folder) or one image of an album: media id, id of its thumbnail, album name, date,
 * folder path and the number of image files in the folder.
 */
public class ImageAlbum {

	private long id;
	private long thumbId;
	private String albumName;
	private String date;
	private String path;
	private int no_of_subFiles;

	public ImageAlbum(long id, long thumbId, String albumName, String date, String path, int no_of_subFiles) {
		this.id = id;
		this.thumbId = thumbId;
		this.albumName = albumName;
		this.date = date;
		this.path = path;
		this.no_of_subFiles = no_of_subFiles;
	}

	public long getId() {
		return id;
	}

	public long getThumbId() {
		return thumbId;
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
