/*
 * Plain holder for one channel category's name, image and link, with no persistence annotations;
 * it is filled through setters, where the name setter is setmChannelCatName rather than a matching
 * setChannelCatName.
 */
package app.bean;

public class MusicMainBean {
    private String channelCatName;

    private String channelCatImage;

    private String channelCatLink;

    public String getChannelCatLink() {
        return channelCatLink;
    }

    public void setChannelCatLink(String channelCatLink) {
        this.channelCatLink = channelCatLink;
    }

    public String getChannelCatName() {
        return channelCatName;
    }

    public void setmChannelCatName(String channelCatName) {
        this.channelCatName = channelCatName;
    }

    public String getChannelCatImage() {
        return channelCatImage;
    }

    public void setChannelCatImage(String channelCatImage) {
        this.channelCatImage = channelCatImage;
    }
}
