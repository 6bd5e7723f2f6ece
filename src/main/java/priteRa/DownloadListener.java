/*
 * Callback for a download: onDownloaded receives the file, and onError receives a DownloadStatus.
 */
package priteRa;

import java.io.File;

public interface DownloadListener {
    void onDownloaded(int i, int i2, int i3, File file);

    void onError(int i, DownloadStatus status);
}
