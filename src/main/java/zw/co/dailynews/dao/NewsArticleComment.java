/*
 * Serializable comment record, filled by List from each JSON comment's id, name, message and date.
 */
package zw.co.dailynews.dao;

import java.io.Serializable;

public class NewsArticleComment implements Serializable {
    public int Id = 0;
    public String Name = "";
    public String Comment = "";
    public String Date = "";
}
