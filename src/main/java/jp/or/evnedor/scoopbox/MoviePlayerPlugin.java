/*
 * Plays a video bundled in the app's assets by copying it to the public Downloads folder and
 * opening it in an app that views video/mp4. execute takes the file name from extras.src and
 * checks both paths. It then copies the asset, starts the viewer and registers for its result.
 * onActivityResult reports plain success on the stored callback when the viewer returns.
 */
package jp.or.evnedor.scoopbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoviePlayerPlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
    
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		Log.e("CordovaLog","FOOBAR - 1");
        
		Intent intent = new Intent();
		
        try {
            JSONObject options = args.getJSONObject(0);
            JSONObject param = options.getJSONObject("extras");
            
            // アセット
            String assetsDirStr = "www/images/";
            // ダウンロード場所
            File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String sdDirStr = sdDir.getPath() + File.separator;

            // src is joined onto both roots, so any subfolders in src appear in both paths.
            String inFileName = assetsDirStr + param.getString("src");
            String outFileName = sdDirStr + param.getString("src");

            // Canonical paths resolve ".." and links; for example, a src of ../x.mp4 resolves
            // outside Downloads and is rejected. The asset path is anchored at the root separator,
            // so its check does not depend on the working directory.
            String sdDirCanonical = sdDir.getCanonicalPath() + File.separator;
            if (!new File(outFileName).getCanonicalPath().startsWith(sdDirCanonical)
                    || !new File(File.separator + inFileName).getCanonicalPath().startsWith(File.separator + assetsDirStr)) {
                // The exception reaches the outer catch, so execute returns false and the callback
                // gets no answer.
                throw new IllegalArgumentException("invalid src: " + param.getString("src"));
            }

            // A copy failure ends the call with false, and no viewer is opened.
            try (InputStream myInput = cordova.getActivity().getApplicationContext().getAssets().open(inFileName);
                 OutputStream myOutput = new FileOutputStream(outFileName)) {

                // The copy runs in 1024-byte chunks, and read returns -1 at the end, which stops
                // the loop. A file of the same name in Downloads is overwritten.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        	intent.setAction(Intent.ACTION_VIEW);
        	
        	// The viewer gets a file URI to the copy, typed as video/mp4 whatever the file's real
        	// format.
        	Uri intentUri = Uri.fromFile(new File(outFileName));
        	intent.setDataAndType(intentUri,"video/mp4");

            ((CordovaActivity) this.cordova.getActivity()).startActivityForResult(intent, 0);
        }
        catch (Exception e) {
        	Log.d("CordovaLog", "あららー");
        	Log.e("CordovaLog", e.getMessage());
        	return false;
        }
		Log.e("CordovaLog","FOOBAR - 2");
		// The handler is registered only after the viewer starts; the early-return paths above
		// leave none.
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
    	// Whatever result code the viewer returns, the callback gets success.
    	this.callbackContext.success();
    }
}
