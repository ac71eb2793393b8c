package com.galvinor.activities;

import static com.galvinor.TestSupport.settle;
import static com.galvinor.TestSupport.settleFor;
import static com.galvinor.TestSupport.texts;
import static com.galvinor.TestSupport.useClient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.facebook.AccessToken;
import com.galvinor.TestSupport;
import com.galvinor.models.Comment;
import com.galvinor.youlikeclips.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The comments of a feed post, their replies, posting and deleting, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest extends TestSupport {
    static final String POST = "221317851322226_1317851322226001";

    /** Logs in (as user, null for the first) and opens the first feed post's comments from its card. */
    static CommentsActivity open(String user) {
        if (user != null) System.setProperty("standin.user", user);
        MainActivity m = MainActivityTest.login();
        System.clearProperty("standin.user");
        ViewGroup feed = (ViewGroup) m.findViewById(R.id.FeedsRecyclerView);
        settle(() -> feed.getChildCount() > 0 && texts(feed.getChildAt(0)).contains("Cat vs cucumber"));
        feed.getChildAt(0).findViewById(R.id.view_comment_button).performClick();
        return start(m);
    }

    static CommentsActivity start(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    static CommentsActivity start(Intent intent) {
        CommentsActivity c = launch(CommentsActivity.class, intent);
        settle(() -> list(c).getCount() > 1);
        return c;
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.commentsListView);
    }

    static View row(ListView l, int i) {
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    static void tap(ListView l, int i) {
        l.performItemClick(row(l, i), i, 0);
    }

    /** Scrolls to the last comment and waits for count rows plus footers. */
    static void scroll(ListView l, int count, int footers) {
        l.setSelection(l.getAdapter().getCount() - 1 - l.getFooterViewsCount());
        settle(() -> l.getAdapter().getCount() == count + footers && l.getFooterViewsCount() == footers);
    }

    /** Calls the Graph stand-in directly, for setting up and clearing its state. */
    static JSONObject graph(String method, String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://graph.facebook.com/v2.8/" + path + "access_token=" + token).openConnection();
        c.setRequestMethod(method);
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void readsCommentsPageByPageAndOpensReplies() {
        CommentsActivity c = open(null);
        ListView l = list(c);
        assertEquals(1, l.getFooterViewsCount());
        assertEquals(11, l.getAdapter().getCount());
        assertEquals(Arrays.asList("Chai Prasert", "Comment 1, with replies", "3", "likes", "12", "replies"), texts(row(l, 0)));
        assertEquals(Arrays.asList("Dana Kim", "Comment 2, with a photo", "6", "likes", "0", "replies"), texts(row(l, 1)));
        settle(() -> ((ImageView) row(l, 1).findViewById(R.id.commentator_attachment_pic)).getDrawable() != null
                && ((ImageView) row(l, 0).findViewById(R.id.commentator_profile_pic)).getDrawable() != null);
        assertNull(((ImageView) row(l, 0).findViewById(R.id.commentator_attachment_pic)).getDrawable());

        View root = c.findViewById(android.R.id.content);
        scroll(l, 14, 1);
        assertEquals("Comment 14", c.commentsAdapter.getComment(13).getMessage());
        assertFalse(texts(root).contains("No more comments"));
        scroll(l, 14, 0);
        settle(() -> texts(root).contains("No more comments"));

        l.setSelection(0);
        settleFor(200);
        row(l, 0).findViewById(R.id.likes_and_comments).performClick();
        Intent replies = shadowOf(c).getNextStartedActivity();
        assertTrue(replies.getBooleanExtra("nested_comments_flag", false));
        CommentsActivity nested = start(replies);
        ListView n = list(nested);
        assertEquals(Arrays.asList("Dana Kim", "Reply 1 to comment 1", "1", "likes", "0", "replies"), texts(row(n, 0)));
        row(n, 0).findViewById(R.id.likes_and_comments).performClick();
        assertNull(shadowOf(nested).getNextStartedActivity());
    }

    @Test
    public void withoutPublishPermissionLoginShowsFieldThenPostsAndReloads() throws Exception {
        CommentsActivity c = open("100001000000002");
        View send = c.findViewById(R.id.submit_comment), login = c.findViewById(R.id.loginForPublishPermission);
        EditText text = (EditText) c.findViewById(R.id.comment_text);
        assertTrue(login.isShown() && !send.isShown() && !text.isShown());
        login.performClick();
        settle(() -> send.isShown() && text.isShown());
        assertFalse(login.isShown());

        ListView l = list(c);
        scroll(l, 14, 1);
        scroll(l, 14, 0);
        send.performClick();
        settleFor(500);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(send.isShown() && text.isShown());

        String message = "Bea says " + System.nanoTime();
        text.setText(message);
        send.performClick();
        settle(() -> message.equals(c.commentsAdapter.getComment(0).getMessage()));
        graph("DELETE", c.commentsAdapter.getComment(0).getId() + "?", "EAAStandInBea0002");
        assertEquals(c.getString(R.string.post_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("", text.getText().toString());
        // Reloaded from page one: a new list of 10 with the footer back.
        assertEquals(11, l.getAdapter().getCount());
        assertEquals(1, l.getFooterViewsCount());
        assertEquals("Bea Reader", c.commentsAdapter.getComment(0).getAuthorName());
    }

    @Test
    public void ownCommentDeletesOthersOpenNothing() throws Exception {
        String id = graph("POST", POST + "/comments?message=mine&", "EAAStandInAlex0001").getString("id");
        CommentsActivity c = open(null);
        ListView l = list(c);
        assertEquals(id, c.commentsAdapter.getComment(0).getId());
        tap(l, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(l, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.getString(R.string.delete_comments), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> !id.equals(c.commentsAdapter.getComment(0).getId()));
        assertEquals(c.getString(R.string.delete_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("Comment 1, with replies", c.commentsAdapter.getComment(0).getMessage());
    }

    @Test
    public void unreadableCommentsRetryThenCloseOnOk() {
        AccessToken.setCurrent("EAAStandInAlex0001", "100001000000001", Collections.emptySet());
        CommentsActivity c = launch(CommentsActivity.class,
                new Intent().putExtra("vid", "221317851322226_404"));
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.getString(R.string.cannot_read_comment), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(c::isFinishing);

        // An id without "_" gets the same error.
        CommentsActivity bare = launch(CommentsActivity.class, new Intent().putExtra("vid", "404"));
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(bare.getString(R.string.cannot_read_comment), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Through a canned HTTP client: an error retries with "pageId_parentId", the first page's
     * nested shape and the next page's top-level one both parse, missing fields read
     * "undefined", and a load or post that fails without a body (a timeout) gets the connection
     * dialog, whose retry loads again.
     */
    @Test
    public void bothShapesFallBackToUndefinedAndRetry() throws Exception {
        AccessToken.setCurrent("EAAStandInAlex0001", "100001000000001", Collections.emptySet());
        List<String> urls = new ArrayList<>();
        useClient(new AsyncHttpClient() {
            @Override
            public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
                JsonHttpResponseHandler h = (JsonHttpResponseHandler) handler;
                urls.add(url.replace("https://graph.facebook.com/v2.8/", ""));
                try {
                    if (url.endsWith("/2")) {
                        h.onFailure(400, null, null, new JSONObject("{error:{code:100,message:m}}"));
                    } else if (url.equals("N") && urls.size() == 3) {
                        h.onFailure(0, null, null, (JSONObject) null);
                    } else {
                        h.onSuccess(200, null, new JSONObject(url.equals("N") ? "{data:[{}],paging:{}}"
                                : "{comments:{data:[{from:{},attachment:{}}" + ",{}".repeat(9) + "],paging:{next:N}}}"));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return null;
            }

            @Override
            public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface h) {
                ((JsonHttpResponseHandler) h).onFailure(0, null, null, (JSONObject) null);
                return null;
            }
        });
        CommentsActivity c = start(new Intent().putExtra("vid", "1_2"));
        assertEquals(Arrays.asList("2", "1_2"), urls);
        c.loadComments("2", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.getString(R.string.check_your_internet), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settleFor(0);
        assertEquals(Arrays.asList("2", "1_2", "N", "N"), urls);
        assertEquals(11, c.commentsAdapter.getCount());
        for (int i : new int[] {0, 1, 10}) {
            Comment m = c.commentsAdapter.getComment(i);
            assertEquals(Collections.nCopies(8, "undefined"), Arrays.asList(m.getMessage(), m.getAttachmentUrl(),
                    m.getId(), m.getFromId(), m.getAuthorName(), m.getAuthorPictureUrl(), m.getLikeCount(), m.getCommentCount()));
        }
        ((EditText) c.findViewById(R.id.comment_text)).setText("hi");
        c.findViewById(R.id.submit_comment).performClick();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(c.getString(R.string.check_your_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
