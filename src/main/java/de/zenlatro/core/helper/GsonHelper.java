/*
 * Holds one Gson instance for the whole process, and all JSON conversion goes through it.
 * CreateBuilder replaces that instance, so only conversions made after the call use the new
 * settings.
 */
package de.zenlatro.core.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
	private static Gson m_gson = new Gson();

	// Builds the shared Gson from the given builder; null gives the defaults.
	public static void CreateBuilder(GsonBuilder builder) {
		m_gson = (builder == null ? new GsonBuilder() : builder).create();
	}

	public static Object GetGsonObject(String json, Class<?> type) {
		// Returns Object, so the caller casts to the type it passed.
		return m_gson.fromJson(json, type);
	}

	public static String GetGsonString(Object object) {
		return m_gson.toJson(object);
	}
}
