/*
 * Opens the system picker for a video and answers JavaScript once the picker closes. execute
 * starts the pick with request code 123 and registers this plugin for the result. onActivityResult
 * then calls success on the stored callback with no payload.
 */
package jp.or.evnedor.scoopbox;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class MediaSelectorPlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
    
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
        
		Intent intent = new Intent();
		
        try {
        	intent.setAction(Intent.ACTION_PICK);
        	intent.setType("video/*");

			((CordovaActivity) this.cordova.getActivity()).startActivityForResult(intent, 123);
        }
        catch (Exception e) {
        	Log.d("CordovaLog", "あららー");
        	Log.e("CordovaLog", e.getMessage());
        	return false;
        }
        // The handler is registered only after the picker started. If startActivityForResult
        // throws, execute returns false and no result handler is set.
        this.cordova.setActivityResultCallback(this);

		PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT, "");
		pr.setKeepCallback(true);
		return true;
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (intent != null) {
    		intent.getDataString();
        }
    	// A chosen video and a cancel are reported the same way, and the chosen URI is not passed
    	// back.
    	this.callbackContext.success();
    }
}
