/*
 * Static helpers for the browser: one queues a URL with the platform download manager, and the
 * other escapes a URL for display inside HTML.
 */
package in.elmeno.pointo.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

public class Downloader {

    /** Hands the file to the platform's download manager. */
    public static void downloadFile(Context context, String url, String contentDisposition, String mimeType) {
        // Uses the Content-Disposition name when one is given; otherwise the name comes from the
        // URL and the MIME type.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setTitle(fileName);
        // The notification stays shown after the download completes, not just while it runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /** HTML that shows the URL as it is. */
    public static String urlToHtml(String url) {
        // Escapes characters such as <, > and & so that a URL containing them cannot break the
        // surrounding markup.
        return TextUtils.htmlEncode(url);
    }
}
