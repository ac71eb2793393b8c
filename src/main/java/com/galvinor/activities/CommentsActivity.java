/*
 * Shows the comments of a video, post or comment from the Graph API in an endless-scrolling list,
 * and lets the logged-in user post a comment and delete their own. onCreate calls setupViews,
 * which wires the list and the input views, derives the parent id from the intent extras and
 * starts the first loadComments. loadComments fetches one page per request, following the paging
 * "next" URL it stores, and either builds a new CommentAdapter or appends to it. reloadComments
 * resets the paging fields so a post or delete restarts from the first page. The fields firstPage,
 * hasNextPage, nextPageUrl, canLoadMore and triedWithPageId are shared by all these callbacks.
 */
package com.galvinor.activities;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.galvinor.EventMarker;
import com.galvinor.adapters.CommentAdapter;
import com.galvinor.customs.ListViewEndlessScrollListener;
import com.galvinor.models.Comment;
import com.galvinor.services.GraphApiClient;
import com.galvinor.services.GraphResponseHandler;
import com.galvinor.youlikeclips.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity {
    /**
     * True until a first page has been shown. It decides whether loadComments builds the fields
     * query or follows nextPageUrl, and whether the result creates the adapter or is appended to
     * it.
     */
    private boolean firstPage = true;
    /**
     * Returned to the endless scroll listener. It is set true after a parsed page, and false after
     * a parse error, a failed request or the end of pages.
     */
    private boolean canLoadMore = true;
    /**
     * Makes the "no more comments" snackbar appear at most once per activity, because
     * reloadComments does not reset it.
     */
    private boolean noMoreShown = false;
    /**
     * Full URL taken from paging.next. It is requested as is with empty params, because it already
     * carries the query and token.
     */
    private String nextPageUrl = "";
    /**
     * Cleared when a response has no paging.next. While it is false, loadComments sends no
     * request.
     */
    private boolean hasNextPage = true;
    /**
     * Limits the retry with the pageId-prefixed id to one per load sequence. reloadComments resets
     * it.
     */
    private Boolean triedWithPageId = false;
    private ListView commentsList;
    /**
     * videoId holds the "vid" extra. commentsParentId is the node whose comments are fetched: it
     * equals videoId for nested comments, and otherwise it is the part after "_".
     */
    String videoId, pageId, commentsParentId;
    Button submitButton, loginButton;
    EditText commentText;
    Boolean nestedCommentsFlag;
    private View footerView;
    CommentAdapter commentsAdapter;
    private ProgressBar loadingCircle, postLoadingCircle;
    /**
     * Static, so it is shared by every instance and visible to other classes. It is set true at
     * the start of each load and false once a response arrives or no request is sent.
     */
    public static boolean loadingComments = false;

    private void closeActivity() {
        finish();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) findViewById(R.id.adView2)).loadAd(adRequest);
    }

    /**
     * Must run from onCreate after super.onCreate. It sets the layout first, because every
     * findViewById below depends on it.
     */
    private void setupViews() {
        // setup ui
        setContentView(R.layout.activity_comments);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadingCircle = (ProgressBar) findViewById(R.id.LoadingCircle);
        postLoadingCircle = (ProgressBar) findViewById(R.id.LoadingCircle2);
        commentsList = (ListView) findViewById(R.id.commentsListView);
        // Inflated without a parent. It is attached to the list only once a first page has
        // comments.
        footerView = (getLayoutInflater().inflate(R.layout.footerbar, null));

        // load ad
        loadAd();

        // A tap offers deletion only when the comment's author id equals the current user's id;
        // other taps do nothing. The code expects a logged-in user, since it reads the current
        // token without a null check.
        commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes the adapter directly. The footer is the only extra row,
                // added after the items and not selectable, so it does not fire this listener.
                final Comment comment = commentsAdapter.getComment(position);
                if (AccessToken.getCurrentAccessToken().getUserId().equals(comment.getFromId())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity.this);

                    builder.setIcon(R.drawable.ic_delete_black_48dp);
                    builder.setTitle(getResources().getString(R.string.delete_comments));
                    builder.setMessage(getResources().getString(R.string.would_you_like_to));
                    builder.setPositiveButton(getResources().getString(R.string.delete_this_comment),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A DELETE on the comment's own node removes that comment.
                                    String deleteCommentUrl = "https://graph.facebook.com/v2.8/" + comment.getId();

                                    GraphApiClient client = GraphApiClient.getInstance();
                                    RequestParams params = new RequestParams();

                                    params.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                                    client.delete(deleteCommentUrl, params, new GraphResponseHandler() {
                                        @Override
                                        public void onSuccess(int httpStatusCode, Header[] headers, JSONObject response) {
                                            try {
                                                // getString turns a boolean success value into the
                                                // text "true", so a JSON true passes this check.
                                                if (response.getString("success").equals("true")) {
                                                    Toast.makeText(CommentsActivity.this, getResources().getString(R.string.delete_successful), Toast.LENGTH_SHORT).show();
                                                    // Restarting from the first page rebuilds the
                                                    // adapter, so the deleted row disappears and paging
                                                    // starts over.
                                                    reloadComments();
                                                } else {
                                                    Toast.makeText(CommentsActivity.this, "Error, " + response.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFailure(int httpStatusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                                            try {
                                                // When online, a failure with no JSON body shows
                                                // nothing. When offline, a cancelable dialog without
                                                // a retry button is shown.
                                                if (isOnline()) {
                                                    if (errorResponse != null) {
                                                        Toast.makeText(CommentsActivity.this, "Error, " + errorResponse.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity.this);
                                                    builder.setTitle(getResources().getString(R.string.error));
                                                    builder.setIcon(R.mipmap.ic_launcher);
                                                    builder.setCancelable(true);
                                                    builder.setMessage(getResources().getString(R.string.check_your_internet));
                                                    builder.show();
                                                }
                                            } catch (JSONException | InterruptedException | IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });

                    builder.show();
                }
            }
        });

        // Submit comments
        submitButton = (Button) findViewById(R.id.submit_comment);
        loginButton = (Button) findViewById(R.id.loginForPublishPermission);
        commentText = (EditText) findViewById(R.id.comment_text);

        // Permissions are read once here. updatePermissionViews repeats the same check after a
        // login returns.
        Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
        StringBuilder permissionsStr = new StringBuilder();
        assert loginButton != null;
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation fade = new AlphaAnimation(0.3f, 1.0f);
                fade.setDuration(300);
                view.startAnimation(fade);

                // The login result comes back through onActivityResult, which refreshes these
                // views.
                LoginManager.getInstance().logInWithPublishPermissions(CommentsActivity.this, Arrays.asList("publish_actions"));
            }
        });

        for (String perm : permissions) {
            permissionsStr.append(perm);
        }

        // With the publish permission, the input and submit button are shown. Without it, only the
        // login button is shown.
        if (permissionsStr.toString().contains("publish_actions")) {
            submitButton.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }


        final EditText commentInput = (EditText) findViewById(R.id.comment_text);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the Enter key and the Done action submit. Returning false leaves the IME's
                // default handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitButton.performClick();
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Posts to the comments edge of the full videoId from the extras, not to
                // commentsParentId.
                String commentUrl = "https://graph.facebook.com/v2.8/" + videoId + "/comments";

                GraphApiClient client = GraphApiClient.getInstance();
                RequestParams params = new RequestParams();

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                // The spinner replaces the input while posting, and every path below restores the
                // input.
                postLoadingCircle = (ProgressBar) findViewById(R.id.LoadingCircle2);
                postLoadingCircle.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                commentText.setVisibility(View.GONE);

                if (commentInput != null) {
                    // Empty text sends nothing and restores the input at once. Text made only of
                    // spaces is not empty here, so it is posted.
                    if (commentInput.getText().toString().equals("")) {
                        postLoadingCircle.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        commentText.setVisibility(View.VISIBLE);
                        commentInput.setText("");
                        commentInput.clearFocus();


                    } else {

                        params.put("message", commentInput.getText().toString());
                        params.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                        client.requestGraphApiLogged(commentUrl, params, new GraphResponseHandler() {
                            @Override
                            public void onSuccess(int httpStatusCode, Header[] headers, JSONObject response) {


                                Toast.makeText(CommentsActivity.this, getResources().getString(R.string.post_successful), Toast.LENGTH_SHORT).show();

                                postLoadingCircle.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                commentText.setVisibility(View.VISIBLE);
                                commentInput.setText("");
                                commentInput.clearFocus();
                                // Reloading from the first page makes the new comment appear in
                                // the list.
                                reloadComments();
                            }

                            @Override
                            public void onFailure(int httpStatusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                                // The typed text is kept on failure, so the user can send it
                                // again.
                                postLoadingCircle.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                commentText.setVisibility(View.VISIBLE);

                                try {
                                    // A failure without a JSON body (a timeout) gets the
                                    // connection dialog, as offline does.
                                    if (isOnline() && errorResponse != null) {
                                        Toast.makeText(CommentsActivity.this, "Error, " + errorResponse.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();

                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity.this);
                                        builder.setTitle(getResources().getString(R.string.error));
                                        builder.setIcon(R.mipmap.ic_launcher);
                                        builder.setCancelable(true);
                                        builder.setMessage(getResources().getString(R.string.check_your_internet));
                                        builder.show();
                                    }
                                } catch (JSONException | InterruptedException | IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        });

        // Without extras, no title or scroll listener is set and commentsParentId stays null for
        // the first load below.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            setTitle(getResources().getString(R.string.comment_title));
            videoId = extras.getString("vid");
            // getBoolean returns false when the key is absent, so a missing flag means a post or
            // video id.
            nestedCommentsFlag = extras.getBoolean("nested_comments_flag");

            // For nested comments, the id is already a comment id and is used as is.
            if (nestedCommentsFlag) {
                commentsParentId = videoId;
            } else {
                // Post ids have the form "<pageId>_<postId>". For example, "123_456" gives pageId
                // "123" and parent "456", and the failure path can rebuild "123_456". An id
                // without "_" leaves the parent empty.
                String idParts[] = videoId.split("_");
                if (idParts[0] != null) {
                    pageId = idParts[0];
                } else {
                    pageId = "";
                }

                if (idParts.length > 1) {
                    commentsParentId = idParts[1];
                } else {
                    commentsParentId = "";
                }
            }

            // onLoadMore starts an asynchronous load, so the canLoadMore it returns reflects the
            // previous request, not this one.
            commentsList.setOnScrollListener(new ListViewEndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    loadComments(commentsParentId, false);

                    return canLoadMore;
                }
            });
        }

        // The first load is the only one that shows the large spinner; scroll and retry loads pass
        // false.
        loadComments(commentsParentId, true);
    }

    /**
     * parentId is used only for a first page. showLoading only controls loadingCircle, while
     * hideLoading runs on every outcome.
     */
    void loadComments(String parentId, Boolean showLoading) {
        String commentsUrl;
        RequestParams params = new RequestParams();
        loadingComments = true;

        // A first page asks the parent node for its comments edge with a fields query. Later pages
        // follow the stored next URL.
        if (firstPage) {
            commentsUrl = "https://graph.facebook.com/v2.8/" + parentId;
            // likes and comments use summary(true) with limit(0), so only their total counts come
            // back and no items.
            params.put("fields", "comments{message,created_time,id,from{id,name,picture.type(large)},likes.summary(true).limit(0),comments.summary(true).limit(0),attachment}");
            params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        } else {
            commentsUrl = nextPageUrl;
        }

        // Once the last page has been seen, no request is sent, and the branch at the bottom shows
        // the snackbar and drops the footer.
        if (hasNextPage) {
            if (showLoading) loadingCircle.setVisibility(View.VISIBLE);

            GraphApiClient client = GraphApiClient.getInstance();

            client.requestGraphApi(this, commentsUrl, params, new GraphResponseHandler() {

                @Override
                public void onSuccess(int httpStatusCode, Header[] headers, JSONObject response) {
                    loadingComments = false;

                    try {
                        // A first-page response nests the edge under "comments". A next-page
                        // response has data and paging at its top level, so both shapes end up
                        // parsed the same way.
                        if (response.has("comments")) {
                            response = response.getJSONObject("comments");
                        }
                        JSONArray comments = response.getJSONArray("data");
                        ArrayList<Comment> commentList = new ArrayList<>();

                        // Check whether has a next page
                        JSONObject paging = response.getJSONObject("paging");
                        if (paging.has("next")) {
                            nextPageUrl = paging.getString("next");
                        } else {
                            hasNextPage = false;
                        }

                        // Parse comments
                        for (int i = 0; i < comments.length(); ++i) {
                            JSONObject commentObj = comments.getJSONObject(i);

                            // Message
                            String message;
                            if (commentObj.has("message")) {
                                message = commentObj.getString("message");
                            } else {
                                message = getResources().getString(R.string.undefined);
                            }

                            //Created Time
                            String createdTime;
                            if (commentObj.has("created_time")) {
                                createdTime = commentObj.getString("created_time");
                            } else {
                                createdTime = getResources().getString(R.string.undefined);
                            }

                            // id
                            String id;
                            if (commentObj.has("id")) {
                                id = commentObj.getString("id");
                            } else {
                                id = getResources().getString(R.string.undefined);
                            }

                            // From
                            String fromId, name, picUrl;

                            if (commentObj.has("from")) {
                                JSONObject from = commentObj.getJSONObject("from");

                                //Name
                                if (from.has("name")) {
                                    name = from.getString("name");
                                } else {
                                    name = getResources().getString(R.string.undefined);
                                }

                                //Id
                                if (from.has("id")) {
                                    fromId = from.getString("id");
                                } else {
                                    fromId = getResources().getString(R.string.undefined);
                                }

                                //Pic Url
                                if (from.has("picture")) {
                                    // The picture URL sits at picture.data.url. A picture object
                                    // without that path throws and drops the page.
                                    picUrl = from.getJSONObject("picture").getJSONObject("data").getString("url");
                                } else {
                                    picUrl = getResources().getString(R.string.undefined);
                                }

                            } else {
                                name = getResources().getString(R.string.undefined);
                                fromId = getResources().getString(R.string.undefined);
                                picUrl = getResources().getString(R.string.undefined);
                            }

                            // likes
                            String likesCount;
                            if (commentObj.has("likes")) {
                                // total_count is read as a string, so the count reaches Comment as
                                // text.
                                likesCount = commentObj.getJSONObject("likes").getJSONObject("summary").getString("total_count");
                            } else {
                                likesCount = getResources().getString(R.string.undefined);
                            }

                            // comments
                            String commentsCount;
                            if (commentObj.has("comments")) {
                                commentsCount = commentObj.getJSONObject("comments").getJSONObject("summary").getString("total_count");
                            } else {
                                commentsCount = getResources().getString(R.string.undefined);
                            }

                            String commentImage;
                            if (commentObj.has("attachment")) {
                                JSONObject attachment = commentObj.getJSONObject("attachment");

                                if (attachment.has("media")) {
                                    // Only media.image.src is used. An attachment without media
                                    // gets the "undefined" text.
                                    commentImage = attachment.getJSONObject("media").getJSONObject("image").getString("src");
                                } else {
                                    commentImage = getResources().getString(R.string.undefined);
                                }
                            } else {
                                commentImage = getResources().getString(R.string.undefined);
                            }

                            Comment comment = new Comment(message, commentImage, id, createdTime, fromId, name, picUrl, likesCount, commentsCount);

                            // Add to list
                            commentList.add(comment);
                        }

                        // Load comments
                        canLoadMore = true;

                        if (firstPage) {
                            // A new adapter replaces any previous one, which is how reloadComments
                            // drops the old rows.
                            commentsAdapter = new CommentAdapter(commentList, nestedCommentsFlag);

                            // The footer is added before setAdapter, and only when there is at
                            // least one comment to scroll past.
                            if (commentsList.getFooterViewsCount() == 0 && commentList.size() > 0) {
                                commentsList.addFooterView(footerView, null, false);
                            }

                            commentsList.setAdapter(commentsAdapter);
                            commentsAdapter.notifyDataSetChanged();
                            // When the first page is also the last, the footer is removed at once.
                            if (!hasNextPage && commentsList.getFooterViewsCount() > 0) {
                                commentsList.removeFooterView(footerView);
                            }
                            firstPage = false;
                        } else {
                            // Later pages append to the existing adapter instead of replacing it.
                            commentsAdapter.addComments(commentList);
                            commentsAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Stops further scroll loads for this list until a later load succeeds.
                        canLoadMore = false;
                    }

                    hideLoading();
                }

                @Override
                public void onFailure(int httpStatusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                    hideLoading();
                    // Stops scroll loads until a retry or reload succeeds.
                    canLoadMore = false;
                    loadingComments = false;

                    try {
                        if (isOnline() && errorResponse != null) {
                            // On the first error response, the load is retried once with the
                            // pageId_parentId form. A second error shows the read error, whose OK
                            // button closes the activity. An error body without an "error" key
                            // retries the same id. A failure without a JSON body (a timeout)
                            // gets the connection dialog, as offline does.
                            if (errorResponse.has("error")) {
                                if (triedWithPageId) {
                                    showReadError();
                                    return;
                                }

                                triedWithPageId = true;

                                loadComments(pageId + "_" + commentsParentId, false);
                            } else {
                                loadComments(commentsParentId, false);
                            }
                        } else {
                            // The connection dialog's retry loads commentsParentId again and
                            // leaves triedWithPageId as it is.
                            showConnectionError();
                        }
                    } catch (InterruptedException | IOException e) {
                        e.printStackTrace();
                    }
                }

            });
        } else {
            loadingComments = false;
            if (!noMoreShown) {
                // The snackbar is centered and colored green.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.main_comments_view), getResources().getString(R.string.no_more_comments), Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                snackbarView.setBackgroundColor(Color.parseColor("#4caf50"));
                snackbar.show();
                noMoreShown = true;
            }
            // The footer is removed so no loading row stays under the last comment.
            if (commentsList.getFooterViewsCount() > 0) {
                commentsList.removeFooterView(footerView);
            }
            hideLoading();
            canLoadMore = false;
        }
    }

    /**
     * Resets the paging fields and reloads with the large spinner. It does not reset noMoreShown
     * or canLoadMore, and canLoadMore turns true again on the next parsed page.
     */
    void reloadComments() {
        this.nextPageUrl = "";
        this.hasNextPage = true;
        this.triedWithPageId = false;
        this.firstPage = true;
        loadComments(this.commentsParentId, true);
    }

    /**
     * Repeats the permission check from setupViews after a login returns, showing either the input
     * and submit button or the login button.
     */
    void updatePermissionViews() {
        Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
        StringBuilder permissionsStr = new StringBuilder();

        for (String perm : permissions) {
            permissionsStr.append(perm);
        }

        if (permissionsStr.toString().contains("publish_actions")) {
            submitButton.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not cancelable, so the user either retries or leaves the dialog open. The retry loads
     * commentsParentId without showing the large spinner.
     */
    public void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity.this);
        builder.setTitle(getResources().getString(R.string.error));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.check_your_internet));
        builder.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadComments(commentsParentId, false);
            }
        });
        builder.show();
    }

    /**
     * Not cancelable, and its only button finishes the activity, so a comment list that cannot be
     * read always ends the screen.
     */
    public void showReadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity.this);
        builder.setTitle(getResources().getString(R.string.error));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.cannot_read_comment));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeActivity();
            }
        });
        builder.show();
    }

    /**
     * Runs one external ping and blocks the calling thread until it exits, at most 2 seconds. It
     * returns true only on exit status 0, so a host that drops ping counts as offline.
     */
    public boolean isOnline() throws InterruptedException, IOException {
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec("ping -c 1 -w 2 graph.facebook.com");
        // destroy runs in finally, so the ping process is ended even when waitFor is interrupted.
        try {
            return (process.waitFor() == 0);
        } finally {
            process.destroy();
        }
    }

    public void hideLoading() {
        // INVISIBLE keeps the spinner's layout space, so the views around it do not move.
        loadingCircle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventMarker());
        MainActivity.callbackManager.onActivityResult(requestCode, responseCode, intent);

        updatePermissionViews();
    }

    @Override
    public void onBackPressed() {
        // Uses the right-slide transition, the reverse of the left-slide one set in onCreate.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views setupViews creates.
        setTheme(R.style.MyMaterialTheme);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // ADJUST_PAN moves the window to keep the focused comment input above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, including its transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
