package zw.co.dailynews.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.MainActivity;
import zw.co.dailynews.R;
import zw.co.dailynews.comments.Post;

public class DetailTest extends AppTestBase {

    @Test
    public void showsTheArticleAndItsCommentsShareAndCommentActions() throws Exception {
        Detail detail = tap(launch(), R.id.list, 0, Detail.class);
        String text = screenText(detail);
        assertTrue(text.contains("Harare council unveils plan to end water rationing"));
        assertTrue(text.contains("By Tendai Moyo"));
        assertTrue(text.contains("Chiedza\nLet's wait and see — June is not far."));
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.comments_list)).getChildCount());

        detail.findViewById(R.id.view_comments).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(zw.co.dailynews.comments.List.class.getName(), comments.getComponent().getClassName());
        assertEquals(101, comments.getIntExtra("id", 0));

        shadowOf(detail).clickMenuItem(R.id.share_article);
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.portal.example/news/101", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(detail).clickMenuItem(R.id.add_comment);
        Intent post = shadowOf(detail).getNextStartedActivity();
        assertEquals(Post.class.getName(), post.getComponent().getClassName());
        assertEquals(101, post.getIntExtra("id", 0));
    }

    @Test
    public void fiveCommentsOrFewerNeedNoViewAllButton() throws Exception {
        Detail detail = tap(launch(), R.id.list, 2, Detail.class);
        assertTrue(screenText(detail).contains("Brian\nNow they need more midwives."));
        assertEquals(View.GONE, detail.findViewById(R.id.view_comments).getVisibility());
    }
}
