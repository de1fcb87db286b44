/*
 * Holds a favourite station as an ORMLite table row with name, stream URL, image, album name and
 * category. Values are set once by the five-argument constructor or filled in by ORMLite through
 * the empty one, and only getters are exposed.
 */
package app.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class FavoriteStationBean {
    /**
     * Generated by ORMLite when the row is inserted, so it is 0 on a bean built with the
     * constructor until then.
     */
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

    public FavoriteStationBean() {
    }

    public FavoriteStationBean(String stationName, String stationURL, String stationImg, String stationAlbumName, String stationCat) {
        this.stationAlbumName = stationAlbumName;
        this.stationCat = stationCat;
        this.stationImg = stationImg;
        this.stationName = stationName;
        this.stationURL = stationURL;
    }

    public int getId() {
        return id;
    }

    public String getStationName() {
        return stationName;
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
}
