package com.galvinor;

/**
 * Posted when a video fails to play; link is the owner id and key the video id of its page.
 */
public class VideoErrorEvent
{
	private final String link;
	private final String key;

	public VideoErrorEvent(String link, String key)
	{
		this.link = link;
		this.key = key;
	}

	public String getLink()
	{
		return link;
	}

	public String getKey()
	{
		return key;
	}
}
