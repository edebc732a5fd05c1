/*
 * Serializable weather record for one city, holding low, high and icon values as strings that
 * default to empty.
 */
package zw.co.dailynews.dao;

import java.io.Serializable;

public class Weather implements Serializable {

    public String City = "";
    public String Low = "";
    public String High = "";
    public String Icon = "";

    public Weather() {

    }

}
