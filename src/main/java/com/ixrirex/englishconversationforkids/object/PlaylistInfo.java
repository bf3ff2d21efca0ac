/*
 * Holds one playlist's item count, title, image URL, id and favorite flag as a mutable object;
 * both constructors set every field, and each field has a matching getter and setter.
 */
package com.ixrirex.englishconversationforkids.object;

public class PlaylistInfo {
    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    int count;
    String title;
    String imgUrl;
    String playlistId;
    boolean isFavorite;

    /**
     * Use this form when no favorite state is given; isFavorite starts false.
     */
    public PlaylistInfo(int count, String title, String imgUrl, String playlistId) {
        this.count = count;
        this.title = title;
        this.imgUrl = imgUrl;
        this.playlistId = playlistId;
        this.isFavorite = false;
    }

    public PlaylistInfo(int count, String title, String imgUrl, String playlistId, boolean isFavorite) {
        this.count = count;
        this.title = title;
        this.imgUrl = imgUrl;
        this.playlistId = playlistId;
        this.isFavorite = isFavorite;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Pairs with isFavorite() under boolean bean naming, where the setter drops the "is" prefix.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
