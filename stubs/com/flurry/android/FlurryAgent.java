package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the analytics service's agent. Nothing is sent anywhere: what the app tells it is
 * kept in memory, in order, one line each, so a test can read it back:
 * "start <screen class> <api key>", "end <screen class>", "event <name>" or "event <name> {params}".
 */
public final class FlurryAgent {
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public static void onStartSession(Context context, String apiKey) {
		log.add("start " + context.getClass().getSimpleName() + " " + apiKey);
	}

	public static void onEndSession(Context context) {
		log.add("end " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		log.add("event " + event);
	}

	// parameters sorted by name so the line does not depend on the map's order
	public static void logEvent(String event, Map<String, String> params) {
		log.add("event " + event + " " + new TreeMap<String, String>(params));
	}
}
