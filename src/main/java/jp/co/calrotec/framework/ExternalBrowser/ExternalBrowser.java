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
            // Adds a dotted form of the URL to the package name, so each distinct URL gets its own
            // application id.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName()+ urlToPackageString(uri));
        }
        context.startActivity(intent);
    }

    private static String urlToPackageString(String url) {
        try {
            String[] _strList1 = url.split(":");
            if(_strList1.length < 2) return url;
            String _str1 = _strList1[1].replaceAll("//", ".");
            _str1 = _str1.replaceAll("/", ".");
            if(_str1.length()<1) return url;
            if(_str1.substring(_str1.length()-1).equals(".")) _str1 = _str1.substring(0,_str1.length()-1);
            return _str1;
        } catch (Exception e) {
            return url;
        }
    }
}
