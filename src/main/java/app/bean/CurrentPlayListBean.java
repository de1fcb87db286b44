/*
 * Describes one playable station or track: an ORMLite table row for its URL, name, image and genre
 * id, plus in-memory details that are not columns. It is Java-serializable and also round-trips
 * through Gson in FavouritePreference, where all instance fields, mapped or not, are kept in the
 * JSON. Equality and hashing use only the id and streaming URL.
 */
package app.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CurrentPlayListBean implements Serializable{
    private static final long serialVersionUID=1L;
    /**
     * Assigned by ORMLite on insert; it stays 0 for beans never saved, so such beans compare equal
     * whenever their URLs match.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String streaming_url;
    @DatabaseField
    private String station_name;
    @DatabaseField
    private String image_url;
    @DatabaseField
    private String genre_id;
    private String location;
    private String genre;
    private String track_id;

    public String getAudio_tolal_duration() {
        return audio_tolal_duration;
    }

    public void setAudio_tolal_duration(String audio_tolal_duration) {
        this.audio_tolal_duration = audio_tolal_duration;
    }

    /**
     * Starts as an empty string rather than null.
     */
    private String audio_tolal_duration="";
    private long audio_duration=0;

    /**
     * No-argument constructor lets ORMLite and Gson create instances before filling fields.
     */
    public CurrentPlayListBean() {
    }

    public CurrentPlayListBean(String streaming_url, String station_name, String image_url) {
        this.streaming_url = streaming_url;
        this.station_name = station_name;
        this.image_url = image_url;
    }

    public CurrentPlayListBean(String streaming_url, String station_name, String image_url, String location, String genre) {
        this.streaming_url = streaming_url;
        this.station_name = station_name;
        this.image_url = image_url;
        this.location = location;
        this.genre = genre;
    }

    public long getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(long audio_duration) {
        this.audio_duration = audio_duration;
    }

    public String getTrack_id() {
        return track_id;
    }

    public void setTrack_id(String track_id) {
        this.track_id = track_id;
    }

    public String getGenre_id() {
        return genre_id;
    }

    public void setGenre_id(String genre_id) {
        this.genre_id = genre_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof CurrentPlayListBean)) {
            return false;

        } else {
            CurrentPlayListBean current_song = (CurrentPlayListBean) o;
            if (this.getId() == current_song.getId() && this.getStreaming_url().equals(current_song.getStreaming_url()))
                return true;
        }
        return false;

    }

    @Override
    public int hashCode() {
        return this.getId() * 31 + this.getStreaming_url().hashCode();
    }
}
