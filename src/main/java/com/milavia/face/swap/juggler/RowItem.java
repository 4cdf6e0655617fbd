/*
 * Plain data holder for one thumbnail row. The constructor sets path, name, name without extension
 * and the fromFile flag. Source path, coordinates file, filter, thumbnail size, category and the
 * tick and download flags are filled later through setters or public fields.
 */
package com.milavia.face.swap.juggler;

/**
 * This is a class which is used to display the row items in the thumbnail gallery/store.
 * The path, name of the mask, category, metadata, etc are stored in the fields.
 */

public class RowItem {

    public String path;
    String name;
    public String name_no_ext;
    public String category;
    /**
     * Boxed Boolean, so it can be null, and unboxing a null value throws NullPointerException.
     */
    public Boolean fromFile;
    public boolean isShowTick;
    public  String tempCategory;


    String source_path;
    String filter;
    int thumb_width, thumb_height;

    public String getFilter() {


        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getThumb_width() {
        return thumb_width;
    }

    public void setThumb_width(int thumb_width) {
        this.thumb_width = thumb_width;
    }

    public int getThumb_height() {
        return thumb_height;
    }

    public void setThumb_height(int thumb_height) {
        this.thumb_height = thumb_height;
    }

    String coordinates_file;

    public String getCoordinates_file() {
        return coordinates_file;
    }

    public void setCoordinates_file(String coordinates_file) {
        this.coordinates_file = coordinates_file;
    }

    public String getSource_path() {
        return source_path;
    }

    public void setSource_path(String source_path) {
        this.source_path = source_path;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isDownloaded() {

        return isDownloaded;
    }

    /**
     * Starts false until setDownloaded or a direct assignment changes it.
     */
    public boolean isDownloaded = false;

    public RowItem(String path,String name,String name_no_ext,Boolean fromFile)
    {
        this.path = path;
        this.name = name;
        this.name_no_ext = name_no_ext;
        this.fromFile = fromFile;
    }
}
