package app.constant;

/**
 * Values shared by the activity, the fragments and BassService: what is playing, where recordings
 * go and the addresses of the backend and of Last.fm.
 */
public class Constant {
    // The playing title, split by HomeActivityNew into artist and album (title) for the notification
    public static String ALBUM = "";
    public static String ARTIST = "NA";
    // The station or album image; "yy" means none
    public static String IMAGE = "";
    public static String Tital = "";
    // The recordings folder, set from the storage setting by SettingsActivity.applyStoragePref
    public static String DOWNLOAD_PATH = "";
    public static String FILE_NAME = "";
    public static String FILE_NAME_SET = "";
    public static String NUMBER = "";
    public static String GENRE_ID = "";
    public static String STATION_LIST_TITLE = "";
    // The backend: the stand-in server of stubs/ on this machine by default
    public static String COUNTRY_API_URL = "http://localhost:8765/genres.json";
    /**
     * The URL ends with "genre_id=". Appending an id of 12 gives ".../genre_stations?genre_id=12".
     */
    public static String Radio_COUNTRY_STATIONS_URL = "http://localhost:8765/genre_stations?genre_id=";
    // Last.fm's API root (http://ws.audioscrobbler.com/2.0/); the stand-in server by default
    public static String LAST_FM_URL = "http://localhost:8765/2.0/";
    public static String LAST_FM_KEY_NEW = "";
}
