/*
 * Binds a list of comments to a list view, reusing recycled rows. Each row's three text fields are
 * filled from one comment, with the date turned into relative time.
 */
package zw.co.dailynews.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import zw.co.c2.android.Utils;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticleComment;

/**
 * A row per comment: its name, text and how long ago it was posted.
 */
public class Adapter extends BaseAdapter {

    LayoutInflater inflater;
    private ArrayList<NewsArticleComment> commentList;

    public Adapter(Context context, ArrayList<NewsArticleComment> commentList) {
        this.inflater = LayoutInflater.from(context);
        this.commentList = commentList;
    }

    public int getCount() {
        return commentList.size();
    }

    public Object getItem(int position) {
        return commentList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. All three fields are set again below, so no text from
        // an earlier comment remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_comment, parent, false);
        }
        NewsArticleComment comment = commentList.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(comment.Name);
        ((TextView) convertView.findViewById(R.id.comment)).setText(comment.Comment);
        ((TextView) convertView.findViewById(R.id.date)).setText(Utils.timeAgo(comment.Date));
        return convertView;
    }
}
