/*
 * Shows a feed of video rows and native ad rows in a RecyclerView. Each PageData item's
 * getPosition value picks the row type: 1 for a video, 2 for an ad. Video rows open the player, a
 * comments screen, or a popup menu that shares the video's page link or downloads it. A download
 * runs through downloadWithPermission and then startDownload, which checks free storage and a
 * per-clip cached value. It then either queues the file at once with the system DownloadManager or
 * first calls loadHdSource to pull an hd_src address from a fetched page. The item list is static
 * and shared by all instances and their holders.
 */
package com.galvinor.adapters;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.galvinor.YouLikeApplication;
import com.galvinor.activities.CommentsActivity;
import com.galvinor.activities.MainActivity;
import com.galvinor.activities.VideoPlayerActivity;
import com.galvinor.customs.ExpandableTextView;
import com.galvinor.models.PageData;
import com.galvinor.services.GetHDSourceService;
import com.galvinor.youlikeclips.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VideosAdapter extends RecyclerView.Adapter {
    /**
     * Static and public, so every instance and every holder reads the same list. Each constructor
     * replaces it with a copy of its argument.
     */
    public static ArrayList<PageData> videos;

    public VideosAdapter(ArrayList<PageData> videos) {
        this.videos = new ArrayList<>();
        this.videos.addAll(videos);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        RelativeLayout titleBackground;
        TextView likeCount;
        ExpandableTextView description;
        TextView postedTime;
        TextView viewCommentsButton;
        ViewGroup parent;
        ImageButton dotsButton;

        /**
         * parent is the RecyclerView the row was created for. Its context starts activities and
         * its resources supply the strings.
         */
        public VideoViewHolder(View itemView, final ViewGroup parent) {
            super(itemView);
            this.parent = parent;
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            titleBackground = (RelativeLayout) itemView.findViewById(R.id.title_background);
            likeCount = (TextView) itemView.findViewById(R.id.like_count_for_videos);
            description = (ExpandableTextView) itemView.findViewById(R.id.description);
            postedTime = (TextView) itemView.findViewById(R.id.posted_time);
            viewCommentsButton = (TextView) itemView.findViewById(R.id.view_comment_button);
            dotsButton = (ImageButton) itemView.findViewById(R.id.dots_button);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fades the row from 30% to full opacity over one second as tap feedback.
                    Animation anim = new AlphaAnimation(0.3f, 1.0f);
                    anim.setDuration(1000);
                    v.startAnimation(anim);

                    // The player extras come from the PageData getters as they stand: getName
                    // becomes "url", getDescription "parent_id", getLink "child_id", getAbout
                    // "pic", getPictureUrl "width" and getCoverUrl "height".
                    String videoId = videos.get(getAdapterPosition()).getName();
                    String parentId = videos.get(getAdapterPosition()).getDescription();
                    String childId = videos.get(getAdapterPosition()).getLink();
                    String pic = videos.get(getAdapterPosition()).getAbout();
                    String width = videos.get(getAdapterPosition()).getPictureUrl();
                    String height = videos.get(getAdapterPosition()).getCoverUrl();

                    Intent intent = new Intent(parent.getContext(), VideoPlayerActivity.class);
                    intent.putExtra("url", videoId);
                    intent.putExtra("parent_id", parentId);
                    intent.putExtra("child_id", childId);
                    intent.putExtra("width", width);
                    intent.putExtra("height", height);
                    intent.putExtra("pic", pic);

                    parent.getContext().startActivity(intent);
                }
            });

            dotsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Animation anim = new AlphaAnimation(0.3f, 1.0f);
                    anim.setDuration(300);
                    v.startAnimation(anim);

                    // Opens item_menu as a popup anchored to the three-dot button itself.
                    PopupMenu popup = new PopupMenu(parent.getContext(), dotsButton);
                    popup.getMenuInflater().inflate(R.menu.item_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items are told apart by comparing their titles with the share
                            // and download strings, so the menu titles must match those resources.
                            if (item.getTitle().equals(parent.getResources().getString(R.string.share))) {
                                String childId = videos.get(getAdapterPosition()).getLink();
                                String parentId = videos.get(getAdapterPosition()).getDescription();
                                String[] childIdParts = childId.split("_");
                                String[] parentIdParts = parentId.split("_");
                                // Ids have the form first_second. Splitting an empty parent id
                                // yields a single empty part, so the child id is used instead. For
                                // example, child id 123_456 with an empty parent id gives the path
                                // 123/videos/456.
                                if (parentIdParts[0].equals("")) {
                                    shareText("https://www.facebook.com/" + childIdParts[0] + "/videos/" + childIdParts[1], parent.getContext());
                                } else {
                                    shareText("https://www.facebook.com/" + parentIdParts[0] + "/videos/" + parentIdParts[1], parent.getContext());
                                }
                            } else if (item.getTitle().equals(parent.getResources().getString(R.string.download))) {
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(parent.getContext());
                                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                                View dialogView = inflater.inflate(R.layout.download_layout, null);
                                builder.setView(dialogView);
                                builder.setTitle(parent.getResources().getString(R.string.download));
                                builder.setIcon(R.drawable.ic_file_download_black_48dp);
                                builder.setCancelable(true);
                                final EditText text = (EditText) dialogView.findViewById(R.id.input_name_edittext);
                                // The hint shows the link id, which becomes the file name when the
                                // field is left empty.
                                text.setHint(videos.get(getAdapterPosition()).getLink());
                                text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InputMethodManager imm = (InputMethodManager) parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInputFromInputMethod(parent.getWindowToken(), 0);

                                    }
                                });
                                builder.setPositiveButton(parent.getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String urls = videos.get(getAdapterPosition()).getLink();

                                        // Typed text replaces the default name. An empty field is
                                        // filled with the link, so the dialog shows the name that
                                        // was used. This value reaches enqueueDownload as its
                                        // nameInput.
                                        if (!text.getText().toString().equals("")) {
                                            urls = text.getText().toString();
                                        } else {
                                            text.setText(urls);
                                        }

                                        downloadWithPermission(parent.getContext(), videos.get(getAdapterPosition()), urls);
                                    }
                                });
                                builder.show();
                            }
                            // Returns true for every item, so each menu click counts as handled.
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            viewCommentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation anim = new AlphaAnimation(0.3f, 1.0f);
                    anim.setDuration(300);
                    v.startAnimation(anim);
                    Intent intent = new Intent(parent.getContext(), CommentsActivity.class);
                    // CommentsActivity receives the video's getLink value under the key "vid".
                    intent.putExtra("vid", videos.get(getAdapterPosition()).getLink());
                    parent.getContext().startActivity(intent);
                }
            });
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView adView;
        public AdRequest.Builder adRequestBuilder;
        public AdRequest adRequest;

        /**
         * Each ad holder builds one request and starts loading it as soon as the holder is
         * created, before any bind.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            adView = (NativeExpressAdView) itemView.findViewById(R.id.NativeAdView);
            adRequestBuilder = new AdRequest.Builder();
            adRequest = adRequestBuilder.build();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // On failure, removes whatever item sits at index 1 of the shared list and
                    // notifies the adapter of that removal.
                    videos.remove(1);
                    VideosAdapter.this.notifyItemRemoved(1);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public int getItemViewType(int position) {
        // PageData.getPosition serves as the view type. onCreateViewHolder handles only types 1
        // and 2.
        return videos.get(position).getPosition();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any other view type leaves viewHolder null.
        switch (viewType) {
            case 1:
                View v = inflater.inflate(R.layout.videos_row, parent, false);
                // Video holders keep the RecyclerView as parent for later context and resource
                // lookups.
                viewHolder = new VideoViewHolder(v, parent);
                break;
            case 2:
                View adView = inflater.inflate(R.layout.native_ads, parent, false);
                viewHolder = new AdViewHolder(adView);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Divides by 1000 and keeps one decimal in the default locale; for example, 1530 gives "1.5".
     * The caller adds the k suffix.
     */
    public String formatLikes(float likes) {
        float kLikes = likes / 1000.0f;
        return String.format("%.1f", kLikes);
    }

    /**
     * Parses a timestamp with no zone, then shifts it by the device's raw offset. When daylight
     * time is in effect now, it also adds the DST savings. The DST choice uses the current date,
     * not the parsed one.
     */
    public Date parseDate(String date) {
        SimpleDateFormat inputParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // A string that fails to parse leaves time at 0, so the result is the epoch plus the
        // offset.
        long time = 0;

        try {
            time = inputParser.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeWithOffset = time + TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(new Date())) {
            timeWithOffset += TimeZone.getDefault().getDSTSavings();
        }
        Date parsedDate = new Date(timeWithOffset);
        return parsedDate;
    }

    public static String formatTimeAgo(Date past, Context context) {
        Date now = new Date();
        // Takes the whole minutes between now and past, rounded down. The bands below map that
        // count to a phrase.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
        String timeAgo = "";

        if (0 <= minutes && minutes < 1) {
            timeAgo = context.getResources().getString(R.string.just_now);
        } else if (1 <= minutes && minutes < 60) {
            timeAgo = context.getResources().getString(R.string.about) + " " + minutes + " " + context.getResources().getString(R.string.minutes_ago);
        } else if (60 <= minutes && minutes < 115) {
            timeAgo = context.getResources().getString(R.string.about_1_hour);
        } else if (115 <= minutes && minutes < 1440) {
            timeAgo = context.getResources().getString(R.string.about) + " " + minutes / 60 + " " + context.getResources().getString(R.string.hours_ago);
        } else if (1440 <= minutes && minutes < 2530) {
            timeAgo = context.getResources().getString(R.string.one_day);
        } else if (2530 <= minutes && minutes < 43200) {
            timeAgo = context.getResources().getString(R.string.about) + " " + minutes / 1440 + " " + context.getResources().getString(R.string.days_ago);
        } else if (43200 <= minutes && minutes < 86400) {
            timeAgo = context.getResources().getString(R.string.about_1_month);
        } else if (86400 <= minutes && minutes < 525600) {
            timeAgo = context.getResources().getString(R.string.about) + " " + minutes / 43200 + " " + context.getResources().getString(R.string.months_ago);
        } else {
            timeAgo = context.getResources().getString(R.string.about) + " " + minutes / 525600 + " " + context.getResources().getString(R.string.years_ago);
        }
        return timeAgo;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageData currentVideo = videos.get(position);

        // Only view type 1 is bound here. Ad rows load their ad in their own constructor.
        switch (holder.getItemViewType()) {
            case 1:
                TextView button = ((VideoViewHolder) holder).viewCommentsButton;
                // getWebsite holds the comment count shown on the button. A value of "0" switches
                // the button to the no-comments text.
                String text = ((VideoViewHolder) holder).parent.getResources().getString(R.string.view) + " " + videos.get(position).getWebsite() + " " + ((VideoViewHolder) holder).parent.getResources().getString(R.string.comments);
                button.setText(text);

                if (videos.get(position).getWebsite().equals("0")) {
                    button.setText(((VideoViewHolder) holder).parent.getResources().getString(R.string.no_comments));
                } else {
                    button.setText(text);
                }

                String imageUrl = currentVideo.getAbout();
                Picasso.with(((VideoViewHolder) holder).parent.getContext()).load(imageUrl).into(((VideoViewHolder) holder).thumbnail);

                // getId holds the title. An empty one hides the whole title background.
                if (!currentVideo.getId().equals("")) {
                    ((VideoViewHolder) holder).title.setText(currentVideo.getId());
                    ((VideoViewHolder) holder).titleBackground.setVisibility(View.VISIBLE);
                } else {
                    ((VideoViewHolder) holder).titleBackground.setVisibility(View.GONE);
                }

                // getFanCount must be a whole-number string: it is parsed as a float for the k
                // form and as an int for the threshold. For example, "1530" shows "1.5 k", while
                // "999" is shown as it is.
                String kLikes = formatLikes(Float.parseFloat(currentVideo.getFanCount())) + " k";

                int likeCount = Integer.parseInt(currentVideo.getFanCount());

                if (likeCount >= 1000) {
                    ((VideoViewHolder) holder).likeCount.setText(kLikes);
                } else {
                    ((VideoViewHolder) holder).likeCount.setText(currentVideo.getFanCount());
                }

                ((VideoViewHolder) holder).description.setText(currentVideo.getCategory());

                // getPageUrl holds the posting time in yyyy-MM-dd'T'HH:mm:ss form.
                Date date = parseDate(currentVideo.getPageUrl());
                ((VideoViewHolder) holder).postedTime.setText(formatTimeAgo(date, ((VideoViewHolder) holder).parent.getContext()));
                break;
        }
    }

    /**
     * Sends the link as plain text through a chooser titled with the share string.
     */
    void shareText(String url, Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    /**
     * Appends to the shared list without a notify call, so new rows appear only after the adapter
     * is notified.
     */
    public void addVideos(ArrayList<PageData> videos) {
        this.videos.addAll(videos);
    }

    public void startDownload(Context context, PageData data, String urls) {
        // Needs at least 50 MiB (52,428,800 bytes) free on external storage and API 9 or newer.
        // Otherwise a centred toast says the download cannot start.
        if (getAvailableStorage() >= 50 * 1024 * 1024 && isGingerbreadOrLater()) {
            // Uses the parent id when present, otherwise the link id. Both have the form user_clip
            // and are split at the underscore into user and clip ids.
            String clip = data.getDescription().equals("") ? data.getLink() : data.getDescription();
            String[] parts = clip.split("_");
            String userId = parts[0];
            String clipId = parts[1];

            YouLikeApplication application = (YouLikeApplication) context.getApplicationContext();

            // Cached values are keyed by clip id. The string "null" marks a clip with no HD
            // source, and the download then starts at once from getName. Any other cached value,
            // or no value at all, still goes through loadHdSource.
            if (application.getCachedValues().get(clipId) != null) {
                String cachedValue = (String) application.getCachedValues().get(clipId);

                if (cachedValue.equalsIgnoreCase("null")) {
                    enqueueDownload(context, data.getName(), urls);
                } else {
                    loadHdSource(userId, clipId, application, data, context, urls);
                }
            } else {
                loadHdSource(userId, clipId, application, data, context, urls);
            }
        } else {
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.cannot_download), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0 ,0);
            toast.show();
        }
    }

    /**
     * Empties the shared list, which every instance sees.
     */
    public void clear() {
        videos.clear();
    }

    // Check for runtime permission
    public void downloadWithPermission(final Context context, final PageData data, final String urls) {
        // Below API 23, storage permission is not requested at runtime, so the download starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Boolean result = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;

            if (result) {
                // Hands MainActivity a callback that starts the download, then requests the
                // permission with request code 0. The cast below requires context to be a
                // MainActivity.
                MainActivity.setStoragePermissionCallback(new MainActivity.StoragePermissionCallback() {
                    @Override
                    public void onStoragePermissionGranted() {
                        startDownload(context, data, urls);
                    }
                });
                String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                int requestCode = 0;
                ((MainActivity) context).requestPermissions(permission, requestCode);
            } else {
                startDownload(context, data, urls);
            }
        } else {
            startDownload(context, data, urls);
        }
    }

    /**
     * hdSource is the address to fetch and nameInput is the file name. Callers pass the typed name
     * or the link id as nameInput.
     */
    public void enqueueDownload(Context context, String hdSource, String nameInput) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(hdSource));
        request.setDescription("Download in progress");
        // Keeps only letters, digits, underscore, dot and hyphen, so "my clip!" becomes "myclip".
        String name = nameInput.replaceAll("[^\\w.-]", "");
        request.setTitle(name);
        // Saves the file as name.mp4 in the "YouLike HD" folder of public external storage.
        request.setDestinationInExternalPublicDir("YouLike HD", name + ".mp4");
        request.setMimeType("video/mp4");

        // The media-scan and completion-notification calls exist only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The system DownloadManager runs the transfer in the background, and this method returns
        // right after queueing it.
        manager.enqueue(request);

        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.downloading), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0 ,0);
        toast.show();
    }

    public static boolean isGingerbreadOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public long getAvailableStorage() {
        return Environment.getExternalStorageDirectory().getFreeSpace();
    }

    private void loadHdSource(String userId, String clipId, final YouLikeApplication application, final PageData data, final Context context, final String urls) {
        // Builds a fresh Retrofit client on every call. GetHDSourceService supplies the request
        // for the given user and clip ids.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://facebook.com").build();
        GetHDSourceService service = retrofit.create(GetHDSourceService.class);

        Call<ResponseBody> call = service.getSource(userId, clipId);

        // enqueue runs the request off the calling thread and delivers the result to this
        // callback.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-success status has no body and counts as a failure.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                // Starts as "null" so that a page without a recognised hd_src falls back to
                // getName as the source.
                String result = "null";
                InputStream is = response.body().byteStream();
                String line;
                StringBuilder sb = new StringBuilder();

                if (is != null) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(is));

                        // readLine strips line breaks, so the page is joined into one line before
                        // the search.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                    } catch (IOException e) {
                        // A read that breaks off counts as a failure.
                        e.printStackTrace();
                        onFailure(call, e);
                        return;
                    } finally {
                        // Closing in finally runs after both a normal read and a failed one.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
            }
        }

                String source = sb.toString();
                // Tries the quoted key form first; the value lies between the hd_src key and the
                // sd_src key.
                int start = source.indexOf("\"hd_src\":");
                int end = source.indexOf(",\"sd_src\"");

                if (start != -1 && end != -1) {
                        result = source.substring(start, end);
                        // Drops the 9 characters of the quoted key. Backslashes and quotes are
                        // then removed, so a value "a\/b" becomes a/b.
                        result = result.substring(9, result.length());
                        result = result.replaceAll("\\\\", "");
                        result = result.replaceAll("\"", "");
                } else {
                    // Falls back to the unquoted key form, whose key is 7 characters long.
                    start = source.indexOf("hd_src:");
                    end = source.indexOf(",sd_src:");

                    if (start != -1 && end != -1) {
                        result = source.substring(start, end);
                        result = result.substring(7, result.length());
                        result = result.replaceAll("\\\\", "");
                        result = result.replaceAll("\"", "");
                    }
                }
                // A literal null value in the page, or no match at all, leaves "null", and the
                // download then uses getName instead.
                if (result.equalsIgnoreCase("null")) {
                    enqueueDownload(context, data.getName(), urls);
                } else {
                    enqueueDownload(context, result, urls);
                }

                // Stores the result under /data/ plus the clip id in the application's database,
                // including the "null" marker. startDownload's cache lookup uses the same clip id
                // key and the same marker.
                application.getDatabase().getReference("/data/" + clipId).setValue(result);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Any failure, including a missing body or a broken read, downloads from getName
                // with the same file name.
                enqueueDownload(context, data.getName(), urls);
            }
        });
    }
}
