/*
 * Holds app-wide constants: the server base address and relative endpoint paths, HTTP header names
 * and values, intent extra keys, notification type strings, user-facing messages, media directory
 * paths and recording settings. Fields marked final are compile-time constants; the rest are plain
 * public static fields that any code can reassign at runtime, so booleans such as isUpgrade,
 * loadingFirstTime, IS_APICALLED and NEED_CHAT_REFRESH hold mutable state shared through this
 * class. Only the directory paths are computed, by string concatenation in declaration order.
 */
package com.rennonor.schooldiarytracker.utils;

public class Constants {
    /**
     * Ends with a slash, so each relative path below joins by plain concatenation, e.g. BASE_URL +
     * LOGIN_URL puts "login" right after that slash with no doubled separator.
     */
    public static final String BASE_URL = "https://api.app.example/";

    public static String APP_TITLE = "SchoolDiary Tracker";
    public static String AUTHORIZATION = "Authorization";
    public static String Android = "android";
    public static String APP_URL = "https://play.google.com/store/apps/details?id=com.rennonor.schooldiarytracker";
    /**
     * This is a header name, not a version value.
     */
    public static String APP_VERSION = "x-android-version";
    public static String CONTENT_TYPE = "Content-Type";
    public static String CONTENT_TYPE_JSON = "application/json";
    public static String CONTACT_URL = "contact";

    public static String VESION_UPGRADE_LINK = "https://play.google.com/store/apps/details?id=com.rennonor&hl=en";
    public static String TITLE_VESION_UPGRADE = "Zoment Upgrade";
    public static String MESSAGE_VESION_UPGRADE = "New Zoment version is available. Upgrade now to access cool features...";
    public static final String MESSAGE_VESION_UPGRADE_FORCE = "The current version on your phone is outdated and must be updated now to function properly.";
    /**
     * Starts false; being non-final, it can be set by any code, and every reader then sees the
     * same shared value.
     */
    public static boolean isUpgrade = false;
    public static String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    public static String CONTENT_ENCODING = "Content-Encoding";
    public static String ACCEPT_ENCODING = "Accept-Encoding";
    public static String ACCEPT_ENCODING_TYPE = "gzip";
    /**
     * As static final primitives these are inlined into calling classes at compile time, so
     * changing them requires recompiling those callers.
     */
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 2;
    public static final int BUS_STATUS = 200;
    public static final int ID = 1;
    public static final int VERSION_NONE = 3;

    public static String VESION_UPGRADE = "version";

    public static boolean loadingFirstTime = true;
    public static String HELP_LINK = "http://www.app.example/help";
    public static String TERMS_LINK = "http://www.app.example/terms";
    public static String FACEBOOK_LINK = "https://www.facebook.com/example";
    public static String TWITTER_LINK = "https://www.twitter.com/example";
    public static String PRIVACY_LINK = "http://www.app.example/privacy";
    public static String LOCATION_DETAILS = "Location_Details";
    public static String THREAD_URL = "thread";
    public static String VWEET_URL = "Vweet";
    public static String TAG_URL = "tag";
    public static String MESSAGE_URL = "message";
    public static String TEXT_URL = "Text";
    public static String REMINDER_URL = "Reminder";

    /**
     * Both paths share the "AuthorizedGuardian/" prefix and differ only in the last segment.
     */
    public static String DroppedTo = "AuthorizedGuardian/DroppedTo";
    public static String PickedFrom = "AuthorizedGuardian/PickedFrom";
    public static String DOCUMENT_FILE = "wordfile.doc";
    public static String INBOX_URL = "inbox";
    public static String IS_NEWER_THAN = "isNewerThan";
    /**
     * These are compared as text, so case matters: "YES" and "yes" are different values.
     */
    public static String NO_LOGIN_USER = "NO";
    public static String YES_LOGIN_USER = "YES";
    public static  int MENU_SLIDE_DURATON = 250;

    //flurry
    public static String FLURRY_LOGIN_EVENT = "ANDROID-User Logged In Successfully into the Zoment...";
    public static String FLURRY_SIGNUP_EVENT = "ANDROID-User Registration Successfull to Zoment...";
    public static String FLURRY_WALL_SCREEN = "ANDROID-User entered into Zoment/Wall screen...";
    public static String FLURRY_CHAT_SCREEN = "ANDROID-User entered into Msg Detail/Chat screen...";
    public static String FLURRY_NEW_LOCATION_BASE_SCREEN = "ANDROID-User entered into New Location Base Msg creation screen...";
    public static String FLURRY_EDIT_LOCATION_BASE = "ANDROID-User entered into Edit Location Base Msg creation screen...";
    public static String FLURRY_EDIT_TIME_BASE = "ANDROID-User entered into Edit Time Base Msg creation screen...";
    public static String FLURRY_New_Time_Base = "ANDROID-User entered into New Time Base Msg creation screen...";


    //Intent Constants
    public static String INTENT_LINK = "link";
    public static String INTENT_TAG = "tag_ids";
    public static String INTENT_IS_VWEET_CONTACT = "is_vweet_contact";
    public static String INTENT_CONTACT_ID = "contact_id";
    public static String INTENT_SEARCH_KEY = "key";
    public static String INTENT_SELECTED_RECIPIENTS_ID = "recipients_ids";
    public static String INTENT_CONTACT_DETAILS = "contact_details";
    public static String INTENT_SERVER_THREAD = "server_thread";
    public static String INTENT_WALL_THREAD = "THREAD_ID";
    public static String INTENT_LOCAL_THREAD = "local_thread";
    public static String INTENT_VWEET_TO_SEND = "vweet_to_send";
    public static String INTENT_WALL_DETAILS = "wall_details";
    public static String INTENT_PUSH_NOTIFICATION_MESSAGE_ID = "push_notification_id";

    public static String INTENT_ADD_NEW_VWEET_TYPE = "vweet_type";
    public static String INTENT_MESSAGE_ID = "MESSAGE_ID";
    public static String ACTION_FORWORD = "forword";

    /**
     * Ends with "ids=", so the id list is appended directly, e.g. MESSAGE_STATUS + "5" gives
     * "messagestatus?ids=5".
     */
    public static String MESSAGE_STATUS = "messagestatus?ids=";
    /**
     * Status codes are strings, not numbers: "1" editable, "0" non-editable, "2" sending; compare
     * them with equals rather than ==.
     */
    public static String MESSAGE_STATUS_EDITABLE = "1";
    public static String MESSAGE_STATUS_NON_EDITABLE = "0";
    public static String MESSAGE_STATUS_SENDING = "2";
    public static String REPLACER_TEXT = "-ABC3@0853*qxzawe";
    public static String MESSAGE_RESEND = "This message couldnt be send. Send it now ?";
    public static String MESSAGE_SENDING = "Sending message.. please wait";

    //Contacts
    public static String ADD_CONTACTS_TO_GROUP = "This group has no contacts. Please add contacts via group menu.";

    //search urls
    public static String SEARCH_BULK_URL = "search/bulk?";
    /**
     * The email and phone paths end with "/", so the searched value becomes the last path segment,
     * e.g. "search/email/" + value.
     */
    public static String SEARCH_EMAIL_URL = "search/email/";
    public static String SEARCH_PHONE_URL = "search/phone/";
    public static String SEARCH_NAME_URL = "search/name";
    /**
     * Name search is built in order, e.g. SEARCH_NAME_URL + SEARCH_FIRSTNAME + "A" +
     * SEARCH_LASTTNAME + "B" gives "search/name?firstName=A&lastName=B"; the "&" prefix means the
     * last name must come after the first.
     */
    public static String SEARCH_FIRSTNAME = "?firstName=";
    public static String SEARCH_LASTTNAME = "&lastName=";
    public static String EMAIL_NOT_FOUND = "Email not found";
    /**
     * Holds the same "contact" value as CONTACT_URL, so both names resolve to one path.
     */
    public static String ADD_ADD_FRIEND_URL = "contact";
    /**
     * The attachment type and the ".xls" extension below describe the same kind of file and should
     * change together.
     */
    public static String MESSAGE_TYPE_ATACHMENT = "file/xls";

    public static String ATACHMENT_EXTENTION = ".xls";
    public static String FOLLOW_URL = "follow";

    public static String MESSAGE_TYPE_TEXT = "text/plain";

    //notification types
    //inbox
    public static String NOTIFICATION_TYPE_INBOX = "FriendRequest";
    public static String NOTIFICATION_TYPE_FRIEND_REQUEST_ACCEPTED = "FriendRequestAccepted";
    //wall
    public static String NOTIFICATION_TYPE_REMINDER = "reminder";
    public static String NOTIFICATION_TYPE_IMAGE = "photo";
    public static String NOTIFICATION_TYPE_AUDIO = "vweet";
    public static String NOTIFICATION_TYPE_TEXT = "text";

    //zoment delivered Messages-----------------
    public static String NOTIFICATION_TYPE_PHOTO_DELEVER = "Photo Zoment has been delivered.";
    public static String NOTIFICATION_TYPE_TEXT_DELEVER = "Text Zoment has been delivered.";
    public static String NOTIFICATION_TYPE_VOICE_DELEVER = "Voice Zoment has been delivered.";

    /**
     * SIGNUP_URL, USER_URL and UPDATE_PROFILE_URL all hold "user"; changing one without the others
     * makes them point at different paths.
     */
    public static String SIGNUP_URL = "user";
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final int PICK_ROUTE = 100;

    public static String USER_URL = "user";

    public static boolean IS_APICALLED = true;
    public static String POSITION = "position";

    public static String WALL_URL = "wall";

    //UPDATE LOCATION URLS
    public static String UPDATE_LOCATION = "location";

    public static String LOGIN_URL = "login";
    public static boolean IS_GROUP = false;
    public static String ROUTES_URL = "route";
    /**
     * The two flags start with opposite values; since neither is final, reassigning either could
     * make them equal.
     */
    public static boolean THREAD_ID_LOCAL = false;
    public static boolean THREAD_ID_SERVER = true;
    public static String UPDATE_PROFILE_URL = "user";
    /**
     * Ends with "email=", so the address is appended directly after it.
     */
    public static String FORGOT_PASSWORD_URL = "user/ForgotPassword?email=";
    public static String FB_OAUTHUSER_URL = "oauthuser";
    /**
     * The five media action codes 1 to 5 are pairwise distinct, so each can be told apart by value
     * alone; a new code should not reuse one.
     */
    public static int PICK_IMAGE = 2;
    public static int ACTION_IMAGE_CAPTURE = 1;
    public static int PICK_VIDEO = 4;
    public static int ACTION_IMAGE_VIEW = 3;
    public static int CAPTURE_VIDEO = 5;

    //Image file path and extension
    public static String IMAGE_ZOMENT_PATH = "imageZomentsPath";
    public static String IMAGE_CACHE_DIR ="rennonor";
    public static String MEDIA_URL = "media";
    public static String IMAGE_FILE_EXTENTION = ".jpg";
    public static String DIR_ROOT = "/SchoolDiaryTracker/";
    /**
     * Static initializers run in textual order, so DIR_ROOT must stay above these lines; e.g.
     * DIR_AUDIO becomes "/SchoolDiaryTracker/" + "Media/" + "Zoment Audio/", i.e.
     * "/SchoolDiaryTracker/Media/Zoment Audio/".
     */
    public static String DIR_MEDIA = DIR_ROOT + "Media/";
    public static String DIR_CACHE = DIR_ROOT + "cache";
    public static String DIR_AUDIO = DIR_MEDIA + "Zoment Audio/";
    public static String DIR_VIDEO = DIR_MEDIA + "Zoment Video/";
    public static String DIR_IMAGES = DIR_MEDIA + "Zoment Images/";
    public static String DIR_ATTACHMENT = DIR_MEDIA + "Zoment Attachments/";
    public static String IMAGE_FILE_NAME_PREFIX = "ZOMENT_IMAGE_";

    public static float RADIUS = 1.0f;

    public static String TRIP_START_URL = "trip/start";
    public static String TRIP_STOP_URL = "trip/stop";
    public static String TRIP_LOCATION_URL = "trip/location";

    /**
     * Nested under "route", the same first segment as ROUTES_URL.
     */
    public static String ROUTE_CHILDERN = "route/children";
    /*Voice Recording*/
    public static int SAMPLE_RATE = 16000;
    public static int ENCODE_BIT_RATE = 16000;
    /**
     * The limit is 30 times the interval (30000 / 1000).
     */
    public static long RECORD_TIME_LIMIT = 30000;
    public static long RECORD_TIME_INTERVAL = 1000;
    public static String RECORD_FILE_NAME = "rennonorSound.aac";
    /**
     * Both audio type names hold "audio/aac", matching the ".aac" extension of RECORD_FILE_NAME.
     */
    public static String MIME_TYPE_AUDIO_ACC = "audio/aac";
    public static String MESSAGE_TYPE_AUDIO = "audio/aac";
    public static String MESSAGE_TYPE_IMAGE = "image/jpg";
    public static String MESSAGE_TYPE_VIDEO = "video/3gp";
    /**
     * Same text as NOTIFICATION_TYPE_REMINDER, so one string value serves both uses.
     */
    public static String MESSAGE_TYPE_REMINDER = "reminder";
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 1;
    public static boolean NEED_CHAT_REFRESH = false;
    public static int MEDIA_IMAGE = 1;
    public static int MEDIA_VIDEO = 2;

    /**
     * Ordinals follow declaration order (VOICE 0, TEXT 1, NOTIFICATION 2), so reordering changes
     * ordinal() and any ordinal already stored.
     */
    public enum VWeetType {
        VOICE,
        TEXT,
        NOTIFICATION
    }
}
