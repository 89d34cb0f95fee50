/*
 * Opens a URI in an external app through an ACTION_VIEW intent, optionally tagging it with an
 * application ID built from this app's package name plus a dot-separated form of the URL.
 */
package jp.co.calrotec.framework.ExternalBrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

public class ExternalBrowser {
    public static void openBrowser(Context context, String uri) {
        openBrowser(context, uri, false);
    }


    public static void openBrowser(Context context, String uri, boolean isAddPackageString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        if(isAddPackageString) {
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName()+ urlToPackageString(uri));
        }
        context.startActivity(intent);
    }

    private static String urlToPackageString(String url) {
        try {
            // Only the text between the first and second colon is used, so a port or any later
            // colon cuts the rest off; without any colon the whole URL is returned.
            String[] parts = url.split(":");
            if(parts.length < 2) return url;
            String dottedPath = parts[1].replaceAll("//", ".");
            dottedPath = dottedPath.replaceAll("/", ".");
            if(dottedPath.length()<1) return url;
            // The trailing dot left by a closing slash is trimmed once, giving ".host.a" rather
            // than ".host.a.".
            if(dottedPath.substring(dottedPath.length()-1).equals(".")) dottedPath = dottedPath.substring(0,dottedPath.length()-1);
            return dottedPath;
        } catch (Exception e) {
            return url;
        }
    }
}
