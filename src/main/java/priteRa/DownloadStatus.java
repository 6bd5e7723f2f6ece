package priteRa;

/**
 * The status DownloadListener.onError reports.
 */
public class DownloadStatus {
}
