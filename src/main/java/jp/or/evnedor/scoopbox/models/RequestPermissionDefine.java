/*
 * Defines distinct request codes for camera, GPS, storage and microphone permission requests, and
 * a callback that reports whether a permission was granted.
 */
package jp.or.evnedor.scoopbox.models;

public class RequestPermissionDefine {

    public static final int REQUEST_CAMERA_PERMISSION_INNER = 1;
    public static final int REQUEST_CAMERA_PERMISSION = 2;
    public static final int REQUEST_GPS_PERMISSION = 3;
    public static final int REQUEST_EXTERNAL_STORAGE_INNER = 4;
    public static final int REQUEST_EXTERNAL_MIC_INNER = 5;

    public interface RequestPermissioCallback {
        void resultFromRequestPermission(boolean permission);
    }
}
