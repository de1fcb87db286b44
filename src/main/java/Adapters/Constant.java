package Adapters;

/**
 * The station chosen on Home, handed from Homefragment to HomeActivityNew and BlankFragment, and
 * the address of the station feed.
 */
public class Constant {
    public static String RADIO_STATION_NAME = "";
    // The station feed (XML): the stand-in server of stubs/ on this machine by default
    public static String API_URL2 = "http://localhost:8765/stations.xml";
    public static String API_CAT = "";
    /**
     * CURRENT_POSITION indexes BlankFragment's parsed list. BlankFragment uses it only while
     * IS_PLAYING is set, and does not check its range.
     */
    public static int CURRENT_POSITION = 0;
    public static String IMAGE_URL = "";
    public static boolean IS_PLAYING = false;
    public static boolean is_registered = false;
}
