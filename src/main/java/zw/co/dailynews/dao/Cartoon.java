/*
 * Serializable cartoon record: an int Id plus Thumb and Zoom strings, empty by default.
 */
package zw.co.dailynews.dao;

import java.io.Serializable;

public class Cartoon implements Serializable {

    public int Id = 0;
    public String Thumb = "";
    public String Zoom = "";

    public Cartoon() {

    }
}
