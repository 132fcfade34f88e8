/*
 * Stand-in for the photo picker library's picture (the library is not served by any registry): a
 * picked file's path and the path of the smaller copy that the caller makes of it.
 */
package com.garvorix.android.photoview.entity;

import java.io.Serializable;

public class Photo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String photoPath;
    private String thumbPath;

    public Photo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
