package com.telrorex.dials.model.util;

import com.google.gson.Gson;

/**
 * Custom utility class used to store a single global instance of a
 * <code>GSON</code> infrastructure that is shared across the applications
 * runtime.
 */
public final class GSONUtils
{

	/**
	 * One Gson is shared by the whole app. Gson keeps no per-call state, so concurrent callers can
	 * use it.
	 */
	private static final Gson GSON = new Gson();

	private GSONUtils()
	{

	}

	/**
	 * Returns the globally shared <code>Gson</code> instance
	 * 
	 * @return the shared instance
	 */
	public static Gson getGsonInstance()
	{
		return GSON;
	}
}
