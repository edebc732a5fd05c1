/*
 * Serializable article record holding the article's text fields, a comment count and a list of
 * recent NewsArticleComment entries, all defaulting to 0, empty strings or an empty list.
 * getCategoryName turns a numeric category id into a display name. Ids 0 through 7 map to fixed
 * names, for example 4 to "Opinion & Analysis". Any other value, negatives included, falls back to
 * "General".
 */
package zw.co.dailynews.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsArticle implements Serializable {

    public int Id = 0;
    public int CategoryId = 0;
    public String Title = "";
    public String Thumb = "";
    public String Synopsis = "";
    public String Date = "";
    public String ByLine = "";
    public String Body = "";
    public int CommentCount = 0;
    public List<NewsArticleComment> RecentComments = new ArrayList<NewsArticleComment>();
    public String Updated = "";
    public String Url = "";

    public NewsArticle() {

    }

    public static String getCategoryName(int Id) {
        String categoryName;
        switch (Id) {
            case 0:
                categoryName = "Top Stories";
                break;
            case 1:
                categoryName = "Business";
                break;
            case 2:
                categoryName = "Sport";
                break;
            case 3:
                categoryName = "Entertainment";
                break;
            case 4:
                categoryName = "Opinion & Analysis";
                break;
            case 5:
                categoryName = "World";
                break;
            case 6:
                categoryName = "Africa";
                break;
            case 7:
                categoryName = "Features";
                break;
            default:
                categoryName = "General";
        }
        return categoryName;
    }
}
