/*
 * Serializable pair of Thumb and Zoom strings for one gallery image, both empty by default.
 */
package zw.co.dailynews.dao;

import java.io.Serializable;

public class GalleryImage implements Serializable {
    public String Thumb = "";
    public String Zoom = "";
}
