/*
 * Declares a downloader with start and stop that writes a URL's content into an OutputStream.
 */
package priteRa;

import java.io.IOException;
import java.io.OutputStream;

public interface Downloader {

    void start();

    void stop();

    int download(String url, OutputStream out, int flag, int offset) throws IOException, DownloadException;
}
