/*
 * Serializable gallery record whose fields default to 0 or empty strings; Images starts as an
 * empty list of GalleryImage entries, ready to be appended to.
 */
package zw.co.dailynews.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Gallery implements Serializable {
    public int Id = 0;
    public String Title = "";
    public String Thumb = "";
    public String Description = "";
    public String Date = "";
    public String Url = "";
    public List<GalleryImage> Images = new ArrayList<GalleryImage>();
}
