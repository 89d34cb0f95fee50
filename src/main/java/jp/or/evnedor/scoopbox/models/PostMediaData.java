/*
 * Carries one picked photo or movie as a Bitmap, a Uri and a mediaType of 1 or 2, which are
 * numbered differently from PostHistoryData's 0 and 1.
 */
package jp.or.evnedor.scoopbox.models;

import android.graphics.Bitmap;
import android.net.Uri;

public class PostMediaData {

    public static final int Photo = 1;
    public static final int Movie = 2;

    public Bitmap bitmap;
    public Uri uri;
    public int mediaType;


    public PostMediaData() {

    }
}
