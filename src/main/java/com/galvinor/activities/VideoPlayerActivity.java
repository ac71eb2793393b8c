/*
 * Plays one video chosen by the launching intent, using either a fallback URL or a higher-quality
 * source that is read from a cache or cut from a fetched page. onCreate wires the player, the
 * tap-to-pause overlay and the error and completion listeners. onStart loads the shared
 * interstitial ad and finds the progress bar and replay button. onResume, which runs after both,
 * reads the extras, can fix orientation from the video size, and sets the source. When playback
 * ends, the ad is shown first if it is ready, then the end state appears: the player is hidden and
 * the replay button is shown.
 */
package com.galvinor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.devbrackets.android.exomedia.EMVideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galvinor.YouLikeApplication;
import com.galvinor.VideoErrorEvent;
import com.galvinor.services.GetHDSourceService;
import com.galvinor.youlikeclips.R;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VideoPlayerActivity extends Activity {
	protected EMVideoView videoView;
	String videoPageUrl;
	private ImageButton replayButton;
	private int videoHeight, videoWidth;
	private ImageView touchView;
	// Picasso holds targets weakly, so the preview's target is kept here until it is called.
	private Target previewTarget;
	/**
	 * Set in onResume from the intent id: pageId and videoId are the first and second
	 * underscore-separated parts.
	 */
	String sourceId, pageId, videoId;
	/**
	 * hdUrl holds the scraped or cached source, or the text "null" when none was found.
	 * fallbackUrl comes from the "url" extra and is played whenever hdUrl is "null" or the fetch
	 * fails.
	 */
	public String hdUrl = "", fallbackUrl = "";
	public ProgressBar progressBar;
	/**
	 * Both flags are overwritten in onCreate from the default shared preferences, where each
	 * defaults to false.
	 */
	public Boolean autoFitScreen =  false;
	public Boolean playInHd = true;
	/**
	 * startPlayback and onResume start the player only while this is zero or below.
	 */
	public int playCount = 0;
	public YouLikeApplication app;
	/**
	 * Static, so one ad object is shared by all instances of this activity; loadInterstitial
	 * replaces it only when it is neither loaded nor loading.
	 */
	public static InterstitialAd interstitialAd;

	/**
	 * Set once the error listener has requested the higher-quality source, so a second playback
	 * error closes the activity instead of fetching again.
	 */
	Boolean hasRetried = false;


	/**
	 * Sets videoWidth and videoHeight, then lets applyOrientation pick the orientation. When width
	 * is non-empty, both strings are parsed directly, so height must then be numeric too. When
	 * width is empty, the size comes from the preview image asynchronously, and orientation is
	 * applied later from the Picasso callback.
	 */
	private void loadVideoSize(String vidImage, String width, String height)
			throws IOException {
		if(!width.equals("")){
			videoHeight = Integer.parseInt(height);
			videoWidth = Integer.parseInt(width);
			applyOrientation();
		} else {
			// Without known dimensions, load the preview image to measure it
			previewTarget = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap,
						Picasso.LoadedFrom from) {
					videoHeight = bitmap.getHeight();
					videoWidth = bitmap.getWidth();
					applyOrientation();
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					// A failed image load leaves 0x0, which makes applyOrientation take
					// portrait.
					videoHeight = 0;
					videoWidth = 0;
					applyOrientation();
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}
			};
			Picasso.with(this).load(vidImage).into(previewTarget);
		}
	}

	private void loadInterstitial(){
		// A new ad is built when none exists, or when the existing one's isLoaded() and isLoading() both return
		// false. Otherwise the existing ad is kept.
		if(interstitialAd != null) {
			if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()){
				AdRequest adRequest = new AdRequest
						.Builder()
						.build();
				InterstitialAd interstitial;
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				interstitial.loadAd(adRequest);
				interstitialAd = interstitial;
			}
		} else {
			AdRequest adRequest = new AdRequest
					.Builder()
					.build();
			InterstitialAd interstitial;
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitial.loadAd(adRequest);
			interstitialAd = interstitial;
		}
	}

	private void applyOrientation() {
		// Fullscreen is set on every call, whatever orientation follows. Example: 1280x720 gives
		// landscape, while 720x1280 gives portrait.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Landscape is chosen only for strictly wider video. Square and unknown (0x0) sizes get
		// portrait.
		if (videoWidth > videoHeight) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void closeActivity() {
		finish();
	}

	void startPlayback() {
		// Calls start() on the view only while playCount is zero or below.
		if (playCount <= 0) {
			this.videoView.start();
		}
	}

	/**
	 * Requests the page for pageId and videoId and handles the reply asynchronously. Both
	 * callbacks end by setting a URI, requesting focus and calling startPlayback, so playback
	 * begins whether or not a higher-quality source is found. pageId and videoId must already be
	 * set, which onResume does before calling this.
	 */
	public void fetchHdSource() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://facebook.com")
				.build();
		GetHDSourceService service = retrofit.create(GetHDSourceService.class);
		Call<okhttp3.ResponseBody> call = service.getSource(pageId, videoId);
		call.enqueue(new Callback<okhttp3.ResponseBody>() {
			@Override
			public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
				// Network failures and bodiless replies play fallbackUrl and leave hdUrl as it
				// was.
				VideoPlayerActivity.this.videoView.setVideoURI(Uri.parse(VideoPlayerActivity.this.fallbackUrl));
				VideoPlayerActivity.this.videoView.requestFocus();
				VideoPlayerActivity.this.startPlayback();
			}

			@Override
			public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
				// A non-success status has no body and counts as a failure.
				if (response.body() == null) {
					onFailure(call, null);
					return;
				}
				InputStream inputStream = response.body().byteStream();
				StringBuilder sb = new StringBuilder();
				BufferedReader bufferedReader = null;
				if (inputStream != null) {
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						while (true) {
							String line = bufferedReader.readLine();
							if (line == null) {
								break;
							}
							sb.append(line);
						}
						if (bufferedReader != null) {
							try {
								bufferedReader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (bufferedReader != null) {
							try {
								bufferedReader.close();
							} catch (IOException closeError) {
								closeError.printStackTrace();
							}
						}
						// A read that breaks off counts as a failure: nothing is cut or stored.
						onFailure(call, e);
						return;
					} catch (Throwable th) {
						if (bufferedReader != null) {
							try {
								bufferedReader.close();
							} catch (IOException closeError) {
								closeError.printStackTrace();
							}
						}
						// Any other throwable closes the reader and then propagates out of the
						// callback.
						throw th;
					}
				}
				// Cut the HD source out of the page, first in its quoted form, then unquoted
				String url = sb.toString();
				int startHD = url.indexOf("\"hd_src\":");
				int endHD = url.indexOf(",\"sd_src\"");
				if (startHD == -1 || endHD == -1) {
					// The unquoted marker hd_src: is 7 characters long, hence substring(7). If
					// either marker is missing in both forms, hdUrl becomes "null", just as a null
					// value would.
					startHD = url.indexOf("hd_src:");
					int endHD2 = url.indexOf(",sd_src:");
					if (startHD == -1 || endHD2 == -1) {
						VideoPlayerActivity.this.hdUrl = "null";
					} else {
						VideoPlayerActivity.this.hdUrl = url.substring(startHD, endHD2).substring(7).replaceAll("\\\\", "").replaceAll("\"", "");
					}
				} else {
					VideoPlayerActivity.this.hdUrl = url.substring(startHD, endHD).substring(9).replaceAll("\\\\", "").replaceAll("\"", "");
				}
				if (VideoPlayerActivity.this.hdUrl.equalsIgnoreCase("null")) {
					VideoPlayerActivity.this.videoView.setVideoURI(Uri.parse(VideoPlayerActivity.this.fallbackUrl));
				} else {
					VideoPlayerActivity.this.videoView.setVideoURI(Uri.parse(VideoPlayerActivity.this.hdUrl));
				}
				// The result, including "null", is written under /data/ plus videoId before
				// playback starts.
				VideoPlayerActivity.this.app.getDatabase().getReference("/data/" + VideoPlayerActivity.this.videoId).setValue(VideoPlayerActivity.this.hdUrl);
				VideoPlayerActivity.this.videoView.requestFocus();
				VideoPlayerActivity.this.startPlayback();
			}
		});
	}

	// Reachability check by pinging the Graph API host once
	public boolean isOnline() throws InterruptedException, IOException {
		Runtime runtime = Runtime.getRuntime();
		// Blocks until the ping exits, at most 2 seconds. Only exit code 0 counts as online.
		Process ipProcess = runtime.exec("ping -c 1 -w 2 graph.facebook.com");
		try {
			// The process is destroyed in finally, even when waitFor is interrupted.
			return (ipProcess.waitFor() == 0);
		} finally {
			ipProcess.destroy();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		// The cast requires the application to be a YouLikeApplication; fetchHdSource and onResume
		// use it for the database and the cache.
		this.app = (YouLikeApplication) getApplication();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		Boolean autoFitScreen = sharedPref.getBoolean("AutoFitScreen", false);
		Boolean playInHd = sharedPref.getBoolean("PlayInHD", false);
		// Copied into the fields that onResume and the error listener read.
		this.autoFitScreen = autoFitScreen;
		this.playInHd = playInHd;
		this.touchView = (ImageView) findViewById(R.id.touch_listener_view);
		// Tapping the overlay toggles between pause and play; returning false leaves the event
		// unconsumed.
		this.touchView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (VideoPlayerActivity.this.videoView.isPlaying()) {
					VideoPlayerActivity.this.videoView.pause();
					return false;
				}
				VideoPlayerActivity.this.videoView.start();
				return false;
			}
		});
		this.videoView = (EMVideoView) findViewById(R.id.video_play_activity_video_view);
		// Error handling, in order: when offline, only a toast is shown. If a retry already
		// happened, HD is off, or hdUrl is "null", it posts a VideoErrorEvent with both ids, shows
		// a toast and finishes. Otherwise it fetches the higher-quality source once and marks the
		// retry.
		this.videoView
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what,
							int extra) {
						try {
							// isOnline blocks this callback until the ping ends, at most about 2
							// seconds. If it throws, the exception is only printed and nothing
							// else happens.
							if (!VideoPlayerActivity.this.isOnline()) {
								Toast
										.makeText(
												VideoPlayerActivity.this.getApplicationContext(),
												VideoPlayerActivity.this
														.getResources()
														.getString(
																R.string.check_your_internet),
												Toast.LENGTH_SHORT).show();
							} else if (VideoPlayerActivity.this.hasRetried
									|| !VideoPlayerActivity.this.playInHd
									|| VideoPlayerActivity.this.hdUrl
											.equalsIgnoreCase("null")) {
								EventBus.getDefault().post(
										new VideoErrorEvent(
												VideoPlayerActivity.this.pageId,
												VideoPlayerActivity.this.videoId));
								Toast
										.makeText(
												VideoPlayerActivity.this.getApplicationContext(),
												VideoPlayerActivity.this
														.getResources()
														.getString(
																R.string.error_occurred),
												Toast.LENGTH_SHORT).show();
								VideoPlayerActivity.this.closeActivity();
							} else {
								VideoPlayerActivity.this
										.fetchHdSource();
								VideoPlayerActivity.this.hasRetried = Boolean.valueOf(true);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return true;
					}
				});
		this.videoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		this.videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// If the ad is ready, it is shown, and the end state waits for onAdClosed,
						// which is set in onStart. Otherwise the same end state is applied here:
						// player and overlay hidden, replay button shown, flag 128 cleared.
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
						} else {
							VideoPlayerActivity.this.videoView.setVisibility(View.GONE);
							VideoPlayerActivity.this.videoView.setBackgroundColor(Color.parseColor("#99000000"));
							VideoPlayerActivity.this.touchView.setVisibility(View.GONE);
							VideoPlayerActivity.this.replayButton.setVisibility(View.VISIBLE);
							VideoPlayerActivity.this.getWindow().clearFlags(128);
						}
					}
				});
		this.videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {

					}
				});
	}

	protected void onDestroy() {
		videoView.release();
		super.onDestroy();
	}


	public void onPause() {
		this.videoView.pause();
		super.onPause();
	}

	/**
	 * Runs after onStart, which has already found progressBar. The size step runs only with
	 * autoFitScreen on and reads the pic, width and height extras.
	 */
	public void onResume() {
		super.onResume();
		progressBar.setVisibility(View.INVISIBLE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.fallbackUrl = extras.getString("url");
			if (this.autoFitScreen) {
				String vidImage = extras.getString("pic");
				String height = extras.getString("height");
				String width = extras.getString("width");
				try {
					this.loadVideoSize(vidImage, width, height);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (this.playInHd) {
			if (extras != null) {
				// A non-empty parent_id takes precedence over child_id. Example: "123_456" gives
				// pageId 123 and videoId 456; an id with no underscore makes separated[1] throw.
				if(!extras.getString("parent_id").equals("")){
					sourceId = extras.getString("parent_id");
				} else {
					sourceId = extras.getString("child_id");
				}
				String[] separated = sourceId.split("_");
				pageId = separated[0];
				videoId = separated[1];
				videoPageUrl = "https://facebook.com/" + pageId + "/videos/"
						+ videoId;
				// A cached entry skips the network. The text "null" means no higher-quality source
				// and plays fallbackUrl; any other value becomes hdUrl. With no entry,
				// fetchHdSource sets the source later.
				if (app.getCachedValues().get(videoId) == null) {
					this.fetchHdSource();
				} else {
					if (((String) app.getCachedValues().get(videoId)).equalsIgnoreCase("null")) {
						this.videoView.setVideoURI(Uri.parse(this.fallbackUrl));
					} else {
						this.hdUrl = (String) app.getCachedValues().get(videoId);
						this.videoView.setVideoURI(Uri.parse(this.hdUrl));
					}
					this.startPlayback();
				}
			}
		} else {
			this.videoView.setVideoURI(Uri.parse(this.fallbackUrl));
			this.videoView.requestFocus();
			this.startPlayback();
		}
			// Uses the same playCount rule as startPlayback and runs whichever branch was taken
			// above, including the one that waits on fetchHdSource.
			if (this.playCount <= 0) {
				this.videoView.start();
			}
	}

	public void onStart() {
		super.onStart();
		// Loads or keeps the shared ad before its listener is attached, so interstitialAd is
		// non-null on the next line. The listener is set again on each start and applies the same
		// end state as the completion listener.
		this.loadInterstitial();
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed(){
				super.onAdClosed();

				VideoPlayerActivity.this.videoView.setVisibility(View.GONE);
				VideoPlayerActivity.this.videoView.setBackgroundColor(Color.parseColor("#99000000"));
				VideoPlayerActivity.this.touchView.setVisibility(View.GONE);
				VideoPlayerActivity.this.replayButton.setVisibility(View.VISIBLE);
				VideoPlayerActivity.this.getWindow().clearFlags(128);
			}
		});
		// Looked up here rather than in onCreate; onResume and onStop rely on progressBar having
		// been set by this point.
		progressBar = (ProgressBar)findViewById(R.id.progressBar2);
		progressBar.setVisibility(View.VISIBLE);
		replayButton = (ImageButton) findViewById(R.id.replay_button);
		replayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replay undoes the end-of-video state: it restores flag 128 and the views, then
				// calls seekTo(0) and start() on the view.
				VideoPlayerActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				VideoPlayerActivity.this.replayButton.setVisibility(View.GONE);
				VideoPlayerActivity.this.videoView.setBackgroundColor(Color.TRANSPARENT);
				VideoPlayerActivity.this.videoView.setVisibility(View.VISIBLE);
				VideoPlayerActivity.this.touchView.setVisibility(View.VISIBLE);
				VideoPlayerActivity.this.videoView.seekTo(0);
				VideoPlayerActivity.this.videoView.start();
			}
		});
	}

	public void onStop() {
		// The player is released on every stop as well as in onDestroy.
		this.videoView.release();
		progressBar.setVisibility(View.INVISIBLE);
		super.onStop();
	}
}
