/*
 * Callbacks for actions on a single download, each identified by its integer download id.
 */
package com.solnovio.vlivedownwithfragment.downlist;

public interface ActionListener {
    void onPauseDownload(int id);

    void onResumeDownload(int id);

    void onRemoveDownload(int id);

    void onRetryDownload(int id);

}
