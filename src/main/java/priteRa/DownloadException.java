package priteRa;

/**
 * Failure of a Downloader's download.
 */
public class DownloadException extends Exception {
}
