/*
 * An immutable record of the strings one video row needs; HomeRecyclerAdapter reads the play
 * views, runtime, title and image source, and texthref is not read by that adapter.
 */
package com.solnovio.vlivedownwithfragment.home;

public class MovieItem {
    private final String textMoviePlayViews;
    private final String textMovieRuntime;
    private final String textMovieTitle;
    private final String textMovieImgSrc;
    private final String texthref;

    public MovieItem(String textMoviePlayViews, String textMovieRuntime, String textMovieTitle, String textMovieImgSrc, String texthref) {
        this.textMoviePlayViews = textMoviePlayViews;
        this.textMovieRuntime = textMovieRuntime;
        this.textMovieTitle = textMovieTitle;
        this.textMovieImgSrc = textMovieImgSrc;
        this.texthref = texthref;
    }

    public String getTextMoviePlayViews() {
        return textMoviePlayViews;
    }

    public String getTextMovieRuntime() {
        return textMovieRuntime;
    }

    public String getTextMovieTitle() {
        return textMovieTitle;
    }

    public String getTextMovieImgSrc() {
        return textMovieImgSrc;
    }

    public String getTexthref() {
        return texthref;
    }
}
