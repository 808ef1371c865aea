package cn.selbelor.carebed.utils;

import android.webkit.WebView;

public class WebUtils {

    /** Wraps an html fragment into a page that fits the screen width, images included. */
    public static String getHtmlData(String bodyHTML) {
        // The viewport fixes the page width to the device, and the style scales wide images down
        // to fit.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100% !important;height:auto !important;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    public static void loadData(WebView webView, String html) {
        // A null base url leaves relative links without a base. Unlike loadData, the html needs no
        // percent-encoding.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
