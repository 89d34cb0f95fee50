/*
 * Cordova plugin that opens CustomCameraActivity with a camera type taken from the JavaScript call
 * and reports the outcome to that call's callback. execute stores the arguments and callback and
 * first checks the camera and microphone permissions. If either is missing, an explanation dialog
 * leads to the system request, and onRequestPermissionResult then starts the activity or reports
 * the denial. onActivityResult turns the activity's result code into success or error, so the
 * stored fields from execute must exist before either callback runs.
 */
package jp.or.evnedor.scoopbox;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomCameraPlugin extends CordovaPlugin {
    private CallbackContext callbackContext;
    public JSONArray executeArgs;
    CallbackContext context;
    /**
     * Both permissions must be held; hasPermisssion and the system request both use this array.
     */
    String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) {
        // The action name is not checked. On the permission path execute returns true, and the
        // camera start is left to onRequestPermissionResult.
        boolean retVal = true;
        executeArgs = args;
        this.callbackContext = callbackContext;
        if(!hasPermisssion()){
            requestPermissions(0);
            PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT,
                    "");
            pr.setKeepCallback(true);
        }else{
            retVal = startCameraActivity();
        }
        return retVal;
    }

    public boolean startCameraActivity(){

        Intent intent = new Intent();
        try{
            intent.setClass(
                    cordova.getActivity().getApplicationContext(),
                    CustomCameraActivity.class);
            // Reads args[0].extras.cameraType. A missing object or key throws, and the catch makes
            // this method return false.
            intent.putExtra("type", executeArgs.getJSONObject(0).getJSONObject("extras").getInt("cameraType"));
            ((CordovaActivity) this.cordova.getActivity()).startActivityForResult(intent,
                          1001);
        } catch(Exception e){
            Log.e("CordovaLog", e.getMessage());
            return  false;
        }
        // Routes the activity's result to this plugin's onActivityResult; request code 1001 is not
        // checked there.
        cordova.setActivityResultCallback(this);

        PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT, "");
        pr.setKeepCallback(true);
        return  true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the activity's movie-mode shutter sets 999. Leaving by the return button or the
        // back key gives the default canceled result, which reports an error.
        if (resultCode==999) {
            this.callbackContext.success();
        }else{
            this.callbackContext.error("");
        }
    }
    @Override
    public boolean hasPermisssion() {
        // Returns false at the first permission not yet held.
        for(String p : permissions)
        {
            if(!PermissionHelper.hasPermission(this, p))
            {
                return false;
            }
        }
        return true;
    }

    /*
     * Shows an explanation dialog before requesting the camera and microphone permissions.
     *
     * @param requestCode The code to get request action
     */
    @Override
    public void requestPermissions(int requestCode)
    {

        final int requestPermissionCode = requestCode;
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                this.cordova.getActivity())
                .setCancelable(false)
                .setTitle("アクセス権限")
                .setMessage("動画を撮影するには、本アプリが端末のカメラとマイクにアクセスすることを許可していただく必要があります。")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showRequestPermissionDialog(requestPermissionCode);
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        // Consuming back and search, together with setCancelable(false), means the
                        // dialog closes only through OK.
                        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
        dialog.show();

    }

    public void showRequestPermissionDialog(int requestCode) {

        PermissionHelper.requestPermissions(this, requestCode, permissions);

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {

        if (this.callbackContext != null) {
            // Any single denial sends ILLEGAL_ACCESS_EXCEPTION and stops. An empty result array
            // passes the loop and goes on to start the camera.
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    LOG.d("Device", "Permission Denied!");
                    PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
                    this.callbackContext.sendPluginResult(result);
                    return;
                }
            }
            // Permissions have been granted
            if (!startCameraActivity()) {
                this.callbackContext.error("");
            }
        }
    }

}
