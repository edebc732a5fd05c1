package zw.co.dailynews.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zw.co.c2.android.JSONUtils;
import zw.co.dailynews.AppTestBase;
import zw.co.dailynews.R;
import zw.co.dailynews.dao.NewsArticleComment;

public class CommentsTest extends AppTestBase {

    private static Intent article(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), Post.class).putExtra("id", id).putExtra("title", "T");
    }

    private static JSONArray apiComments(int articleId) {
        return JSONUtils.GetJSON("http://news-api.example/api/v2/GetComments?aid=" + articleId + "&pg=0&sz=50")
                .optJSONObject("result").optJSONArray("comments");
    }

    @Test
    public void listsTheArticlesCommentsPageByPage() throws Exception {
        ActivityController<List> controller = Robolectric.buildActivity(List.class, article(101));
        controller.get().pageSize = 3;
        List list = controller.setup().get();

        // pages of 3, 3 and 1, each asked for as the end of the list comes into view
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 7);
        ListAdapter rows = list.listView.getAdapter();
        assertEquals("Chiedza", ((NewsArticleComment) rows.getItem(0)).Name);
        assertEquals("Good news at last, if it happens.", ((NewsArticleComment) rows.getItem(6)).Comment);
    }

    private static Post post(int articleId, String name, String email, String comment) throws Exception {
        Post post = Robolectric.buildActivity(Post.class, article(articleId)).setup().get();
        waitFor(() -> post.submitButton != null);
        post.name.setText(name);
        post.email.setText(email);
        post.comment.setText(comment);
        shadowOf(post).clickMenuItem(R.id.add_comment);
        return post;
    }

    @Test
    public void anEmptyFieldIsRequiredAndNothingIsPosted() throws Exception {
        Post post = post(102, "Rufaro", "", "Well said");
        assertNull(post.name.getError());
        assertEquals("This field is required", post.email.getError());
        assertEquals(2, apiComments(102).length());
    }

    @Test
    public void aFullFormPostsTheCommentAndRemembersTheName() throws Exception {
        Post post = post(102, "Rufaro", "rufaro@mail.example", "Well said — ndatenda");
        waitFor(() -> screenText(post).contains("Thank you"));
        assertEquals("Rufaro", apiComments(102).getJSONObject(0).getString("name"));
        assertEquals("Well said — ndatenda", apiComments(102).getJSONObject(0).getString("message"));

        Post next = Robolectric.buildActivity(Post.class, article(101)).setup().get();
        assertEquals("Rufaro", next.name.getText().toString());
        assertEquals("rufaro@mail.example", next.email.getText().toString());
        assertEquals("rufaro@mail.example", PreferenceManager.getDefaultSharedPreferences(next).getString("Comments Email", ""));
    }

    @Test
    public void anApiErrorAsksToTryAgain() throws Exception {
        post(999, "Rufaro", "rufaro@mail.example", "Well said");
        waitFor(() -> "Could not post comment - please try again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
