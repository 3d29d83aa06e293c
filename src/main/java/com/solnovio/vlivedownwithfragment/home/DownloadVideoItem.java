package com.solnovio.vlivedownwithfragment.home;

/**
 * One quality of a video (prefix "") or one caption (prefix "[caption]") that can be downloaded.
 */
public class DownloadVideoItem {
    private final String prefix;
    private final String source;
    private final String title;
    private final String resoulution;
    private final String fileSize;

    public DownloadVideoItem(String prefix, String source, String title, String resoulution, String fileSize) {
        this.prefix = prefix;
        this.source = source;
        this.title = title;
        this.resoulution = resoulution;
        this.fileSize = fileSize;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getResoulution() {
        return resoulution;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * For example "Blue Night_720P.mp4" for a video and "[caption]Blue Night_English.vtt" for its
     * English caption.
     */
    public String getFileNameFull() {
        // The prefix alone picks the extension: an empty prefix gives .mp4, anything else .vtt.
        // For a caption, resoulution holds the caption's language.
        return prefix + title + "_" + resoulution + (prefix.equals("") ? ".mp4" : ".vtt");
    }
}
