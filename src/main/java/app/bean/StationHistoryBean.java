/*
 * Records one play of a station as an ORMLite table row: the same name, URL, image, album and
 * category columns as FavoriteStationBean plus the time it was played. Only timeWhenPlayed has a
 * setter, so a row's play time can be updated while its other values stay as constructed.
 */
package app.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class StationHistoryBean {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String stationName;
    @DatabaseField
    private String stationURL;
    @DatabaseField
    private String stationImg;
    @DatabaseField
    private String stationAlbumName;
    @DatabaseField
    private String stationCat;
    /**
     * Its unit is whatever the caller passes; nothing here converts it.
     */
    @DatabaseField
    private long timeWhenPlayed;

    /**
     * Empty constructor lets ORMLite create instances when reading rows back.
     */
    public StationHistoryBean() {
    }

    public StationHistoryBean(String stationName, String stationURL, String stationImg, String stationAlbumName, String stationCat, long timeWhenPlayed) {
        this.stationAlbumName = stationAlbumName;
        this.stationCat = stationCat;
        this.stationImg = stationImg;
        this.stationName = stationName;
        this.stationURL = stationURL;
        this.timeWhenPlayed = timeWhenPlayed;
    }

    public int getId() {
        return id;
    }

    public String getStationName() {
        return stationName;
    }

    public void setTimeWhenPlayed(long timeWhenPlayed) {
        this.timeWhenPlayed = timeWhenPlayed;
    }

    public String getStationURL() {
        return stationURL;
    }

    public String getStationImg() {
        return stationImg;
    }

    public String getStationAlbumName() {
        return stationAlbumName;
    }

    public String getStationCat() {
        return stationCat;
    }

    public long getTimeWhenPlayed() {
        return timeWhenPlayed;
    }
}
