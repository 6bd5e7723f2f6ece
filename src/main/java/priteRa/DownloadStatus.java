package priteRa;

/**
 * The status DownloadListener2.onError reports.
 */
public class DownloadStatus {
}
