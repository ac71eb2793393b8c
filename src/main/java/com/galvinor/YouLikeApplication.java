/*
 * Keeps an in-memory copy of the database's /data children, clears /data once its child count
 * reaches a limit read from /deleteThreshold, and scrapes a link from a fetched page into
 * /data/<key> when a VideoErrorEvent arrives. onCreate registers on the event bus and builds three
 * listeners without attaching them. initDatabase attaches them and must run after onCreate, which
 * creates the database handle. onTerminate detaches them. Each scraped value written to
 * /data/<key> comes back through the child listener into cachedValues.
 */
package com.galvinor;

import android.app.Application;
import android.util.Log;

import okhttp3.ResponseBody;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galvinor.services.GetHDSourceService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class YouLikeApplication extends Application
{
	/**
	 * Maps each /data child key to the string form of its value; only childListener fills it, so
	 * it stays empty until initDatabase runs.
	 */
	public HashMap<String, String> cachedValues = new HashMap<>();

	public FirebaseDatabase database;
	public ChildEventListener childListener;
	public ValueEventListener dataSizeListener;
	public ValueEventListener deleteThresholdListener;
	/**
	 * Static so the listeners share one value; 500 holds until /deleteThreshold delivers a number.
	 */
	public static long deleteThreshold = 500;

	public FirebaseDatabase getDatabase()
	{
		return database;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		EventBus.getDefault().register(this);
		database = FirebaseDatabase.getInstance();

		childListener = new ChildEventListener()
		{
			@Override
			public void onChildAdded(DataSnapshot snapshot, String previousChildName)
			{
				cachedValues.put(snapshot.getKey(), snapshot.getValue().toString());
			}

			@Override
			public void onChildChanged(DataSnapshot snapshot, String previousChildName)
			{
				cachedValues.put(snapshot.getKey(), snapshot.getValue().toString());
			}

			@Override
			public void onChildMoved(DataSnapshot snapshot, String previousChildName)
			{

			}

			@Override
			public void onChildRemoved(DataSnapshot snapshot)
			{
				// Also runs for each child dropped when dataSizeListener clears /data, so the
				// cache empties with it.
				cachedValues.remove(snapshot.getKey());
			}

			@Override
			public void onCancelled(DatabaseError error)
			{

			}
		};
		dataSizeListener = new ValueEventListener()
		{
			@Override
			public void onDataChange(DataSnapshot snapshot)
			{
				// Runs on every change under /data. With the limit at 500, the 500th child makes
				// the whole /data node go, not just the oldest entries.
				if (snapshot.getChildrenCount() >= deleteThreshold)
				{
					database.getReference("/data").removeValue();
				}
			}

			@Override
			public void onCancelled(DatabaseError error)
			{

			}
		};

		deleteThresholdListener = new ValueEventListener()
		{
			@Override
			public void onDataChange(DataSnapshot snapshot)
			{
				// The stored value must be a whole number, which Firebase delivers as a Long. A
				// missing node keeps the current threshold.
				if (snapshot.getValue() != null)
				{
					deleteThreshold = (long) snapshot.getValue();
				}
			}

			@Override
			public void onCancelled(DatabaseError error)
			{

			}
		};
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		// Pairs with the register in onCreate so the bus holds no reference after shutdown.
		EventBus.getDefault().unregister(this);

		if (childListener != null)
		{
			database.getReference("/data").removeEventListener(childListener);
		}
		if (dataSizeListener != null)
		{
			database.getReference("/data").removeEventListener(dataSizeListener);
		}
		if (deleteThresholdListener != null)
		{
			database.getReference("/deleteThreshold").removeEventListener(deleteThresholdListener);
		}
	}

	public HashMap<String, String> getCachedValues()
	{
		return cachedValues;
	}

	public void initDatabase()
	{
		Log.d("YouLikeApplication", "initDatabase: ");
		//safe initialization
		database.getReference("/data").removeEventListener(childListener);
		database.getReference("/deleteThreshold").removeEventListener(deleteThresholdListener);
		database.getReference("/data").removeEventListener(dataSizeListener);

		database.getReference("/data").addChildEventListener(childListener);
		database.getReference("/deleteThreshold").addValueEventListener(deleteThresholdListener);
		database.getReference("/data").addValueEventListener(dataSizeListener);
	}

	@Subscribe
	public void onGetNewLinkEvent(VideoErrorEvent videoErrorEvent)
	{
		// The event's key names the /data child that receives the scraped result.
		loadHdSource(videoErrorEvent.getLink(), videoErrorEvent.getKey());
	}

	/**
	 * Returns at once; the result only becomes visible through the database write made in the
	 * callback.
	 */
	public void loadHdSource(String link, final String key)
	{
		// No converter is added, so the call yields the raw ResponseBody that is parsed by hand
		// below.
		Retrofit retrofit = new Retrofit.Builder().baseUrl("https://facebook.com").build();
		GetHDSourceService service = retrofit.create(GetHDSourceService.class);
		Call<ResponseBody> hdLinkCall = service.getSource(link, key);
		hdLinkCall.enqueue(new Callback<ResponseBody>()
		{
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
			{
				// A non-success status has no body and counts as a failure.
				if (response.body() == null)
				{
					onFailure(call, null);
					return;
				}
				InputStream content = response.body().byteStream();
				StringBuilder stringBuilder = new StringBuilder();
				BufferedReader reader = null;
				if (content != null)
				{
					try
					{
						reader = new BufferedReader(new InputStreamReader(content));
						String line;
						// readLine drops line breaks, so a marker and its value split across lines
						// still end up contiguous in the joined text.
						while ((line = reader.readLine()) != null)
						{
							stringBuilder.append(line);
						}
					}
					catch (IOException e)
					{
						// A read that breaks off counts as a failure: nothing is written.
						e.printStackTrace();
						onFailure(call, e);
						return;
					}
					finally
					{
						if (reader != null)
						{
							try
							{
								reader.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}

				String source = stringBuilder.toString();
				int start = source.indexOf("\"hd_src\":");
				int end = source.indexOf(",\"sd_src\"");

				if (start != -1 && end != -1)
				{
					String result = source.substring(start, end);
					String linkSource = result.substring(9, result.length());

					// Remove unnecessary characters
					linkSource = linkSource.replaceAll("\\\\", "").replaceAll("\"", "");
					getDatabase().getReference("/data/" + key).setValue(linkSource);
				}
				else
				{
					// Falls back to the unquoted form of the same keys.
					start = source.indexOf("hd_src:");
					end = source.indexOf(",sd_src:");

					if (start != -1 && end != -1)
					{
						String result = source.substring(start, end);
						// 7 is the length of hd_src: without quotes.
						String linkSource = result.substring(7, result.length());
						// Remove unnecessary characters
						linkSource = linkSource.replaceAll("\\\\", "").replaceAll("\"", "");
						getDatabase().getReference("/data/" + key).setValue(linkSource);
					}
					else
					{
						// Writing the text "null" rather than removing the key still gives the
						// child a value, which the child listener caches.
						getDatabase().getReference("/data/" + key).setValue("null");
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t)
			{

			}
		});
	}

}
