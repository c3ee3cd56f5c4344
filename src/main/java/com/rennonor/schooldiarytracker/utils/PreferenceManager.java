/*
 * Stores each value under a fixed key in one private preferences file, writing with commit.
 * Strings come back null when absent, and JSON entries are parsed with Gson on every read. So
 * callers get null, not an empty list, for a key never written. Numbers have their own defaults:
 * -1 for the background time and 0 for the route, trip and previous-day time.
 */
package com.rennonor.schooldiarytracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.models.RouteResponse;
import com.rennonor.schooldiarytracker.models.VWeetContact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored state, in the SharedPreferences file "shared_prefs". Lists are kept as the JSON
 * the server sent; the per-route children lists are keyed by prefix plus route id, the keys that
 * ChildrenTabActivity removes on a new day.
 */
public class PreferenceManager {

    private static final String PREFS = "shared_prefs";
    private static final String CURRENT_USER = "current_user";
    private static final String AUTHORIZATION = "authorization";
    private static final String BACKGROUND_TIME = "background_time";
    private static final String REMIND_TIME = "remind_time";
    private static final String FORCEFULL_UPDATE = "forcefull_update";
    private static final String ALL_ROUTES = "all_routes";
    private static final String SELECTED_ROUTES = "selected_routes";
    private static final String ROUTE_ID = "route_id";
    private static final String TRIP_ID = "trip_id";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String PREVIOUS_DAY_TIME = "previous_day_time";
    private static final String CHILDREN = "all_Childerns";
    private static final String DROP_CHILDREN = "all_drop_Childerns";
    private static final String PICK_CHILDREN = "all_pick_Childerns";

    /**
     * The TypeTokens keep the element type that erasure would drop, so Gson builds RouteResponse
     * and ChildrenModel objects instead of maps. Each token is built once.
     */
    private static final Type ROUTES = new TypeToken<ArrayList<RouteResponse>>() {
    }.getType();
    private static final Type CHILDREN_LIST = new TypeToken<ArrayList<ChildrenModel>>() {
    }.getType();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // commit writes the file before returning, so the value survives even if the process is
        // killed right after.
        prefs(context).edit().putString(key, value).commit();
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * Unchecked: T is whatever the caller expects, so the Type passed must match the return type.
     * A stored value that is not valid JSON makes Gson throw.
     */
    private static <T> T fromJson(Context context, String key, Type type) {
        String json = getString(context, key);
        return json == null ? null : new Gson().<T>fromJson(json, type);
    }

    public static void setCurrentUser(Context context, String userJson) {
        putString(context, CURRENT_USER, userJson);
    }

    /**
     * Passes the class itself as the Type, which works because VWeetContact is not generic.
     */
    public static VWeetContact getCurrentUser(Context context) {
        return fromJson(context, CURRENT_USER, VWeetContact.class);
    }

    /**
     * The vehicle is the driver's, so its licence number comes from the stored current user.
     */
    public static String getVehicleLicenseNumber(Context context) {
        VWeetContact user = getCurrentUser(context);
        return user == null ? null : user.getVehicleLicenseNumber();
    }

    /**
     * NetworkUtils sends the stored string unchanged as the Authorization header.
     */
    public static void setAuthorization(Context context, String sessionId) {
        putString(context, AUTHORIZATION, sessionId);
    }

    public static String getAuthorization(Context context) {
        return getString(context, AUTHORIZATION);
    }

    public static void setBackgroundTime(Context context, int time) {
        prefs(context).edit().putInt(BACKGROUND_TIME, time).commit();
    }

    /**
     * -1 marks a time that was never stored.
     */
    public static int getBackgroundTime(Context context) {
        return prefs(context).getInt(BACKGROUND_TIME, -1);
    }

    public static void setRemindTime(Context context, String time) {
        putString(context, REMIND_TIME, time);
    }

    public static String getRemindTime(Context context) {
        return getString(context, REMIND_TIME);
    }

    public static void setForcefullUpdate(Context context, boolean forced) {
        prefs(context).edit().putBoolean(FORCEFULL_UPDATE, forced).commit();
    }

    /**
     * Stores the raw JSON text unchanged; getAllRoutes parses it again on each read.
     */
    public static void setAllRoutes(Context context, String routesJson) {
        putString(context, ALL_ROUTES, routesJson);
    }

    public static ArrayList<RouteResponse> getAllRoutes(Context context) {
        return fromJson(context, ALL_ROUTES, ROUTES);
    }

    public static void setAllSelectedRoutes(Context context, String routesJson) {
        putString(context, SELECTED_ROUTES, routesJson);
    }

    public static ArrayList<RouteResponse> getAllSelectedRoutes(Context context) {
        return fromJson(context, SELECTED_ROUTES, ROUTES);
    }

    public static void setRouteId(Context context, long routeId) {
        prefs(context).edit().putLong(ROUTE_ID, routeId).commit();
    }

    /**
     * 0 when no route has been stored.
     */
    public static long getRouteId(Context context) {
        return prefs(context).getLong(ROUTE_ID, 0);
    }

    public static void setTripId(Context context, long tripId) {
        prefs(context).edit().putLong(TRIP_ID, tripId).commit();
    }

    public static long getTripId(Context context) {
        return prefs(context).getLong(TRIP_ID, 0);
    }

    /**
     * Coordinates are kept as the strings given, so TransportActivity shows them exactly as
     * stored, for example "12.5".
     */
    public static void setLatitude(Context context, String latitude) {
        putString(context, LATITUDE, latitude);
    }

    public static String getLatitude(Context context) {
        return getString(context, LATITUDE);
    }

    public static void setLongitude(Context context, String longitude) {
        putString(context, LONGITUDE, longitude);
    }

    public static String getLongitude(Context context) {
        return getString(context, LONGITUDE);
    }

    public static void setPreviousDayTime(Context context, long time) {
        prefs(context).edit().putLong(PREVIOUS_DAY_TIME, time).commit();
    }

    /**
     * 0, the epoch, when never stored.
     */
    public static long getPreviousDayTime(Context context) {
        return prefs(context).getLong(PREVIOUS_DAY_TIME, 0);
    }

    /**
     * The key is the prefix plus the route id in decimal, so route 5 gives "all_Childerns5". Each
     * route has its own entry, and a write for one route never touches another's.
     */
    public static void setChildrenList(Context context, String childrenJson, long routeId) {
        putString(context, CHILDREN + routeId, childrenJson);
    }

    public static List<ChildrenModel> getChildrenList(Context context, long routeId) {
        return fromJson(context, CHILDREN + routeId, CHILDREN_LIST);
    }

    public static void setChildrenDropList(Context context, String childrenJson, long routeId) {
        putString(context, DROP_CHILDREN + routeId, childrenJson);
    }

    /**
     * Drop and pick lists use their own prefixes, so route 5 also has "all_drop_Childerns5" and
     * "all_pick_Childerns5" beside its full list.
     */
    public static List<ChildrenModel> getChildrenDropList(Context context, long routeId) {
        return fromJson(context, DROP_CHILDREN + routeId, CHILDREN_LIST);
    }

    public static void setChildrenPickList(Context context, String childrenJson, long routeId) {
        putString(context, PICK_CHILDREN + routeId, childrenJson);
    }

    /**
     * Null until a pick list is first stored for the route; a failed first pick leaves it that
     * way.
     */
    public static List<ChildrenModel> getChildrenPickList(Context context, long routeId) {
        return fromJson(context, PICK_CHILDREN + routeId, CHILDREN_LIST);
    }
}
