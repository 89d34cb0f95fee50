/*
 * Bridges a JavaScript call to CustomWebViewActivity. execute copies the recognised keys of the
 * first argument's extras object into launch extras, then starts the activity for a result.
 * onActivityResult answers the callbackContext that execute stored, so execute must run first.
 * Only a RESULT_OK finish, given when a special URL is hit, yields success with the callback
 * string; every other close reports an error with an empty message.
 */
package jp.or.evnedor.scoopbox;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomWebViewPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;

	private String[] acceptHostList;
	private String   denyUrl;
	private String   callBackText ;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// Kept in a field because the answer comes later, in onActivityResult. A second call
		// before the first returns replaces it.
		this.callbackContext = callbackContext;
        
		Intent intent = new Intent();
		
        try {
			intent.setClass(cordova.getActivity().getApplicationContext(), CustomWebViewActivity.class);

            JSONObject options = args.getJSONObject(0);
            JSONObject param = options.getJSONObject("extras");
            
            // Keys are copied only when present. The activity treats a missing enableFooter or
            // enableOrientation as false and a missing headerTitle as empty.
            if (param.has("targetUrl"))     { intent.putExtra("targetUrl", param.getString("targetUrl"));}
            if (param.has("headerTitle"))   { intent.putExtra("headerTitle", param.getString("headerTitle"));}
            if (param.has("enableFooter"))  { intent.putExtra("enableFooter", param.getBoolean("enableFooter"));}
            if (param.has("enableOrientation"))  { intent.putExtra("enableOrientation", param.getBoolean("enableOrientation"));}
            if (param.has("acceptHost"))    { intent.putExtra("acceptHost", param.getString("acceptHost"));}
            if (param.has("denyUrls")) {
                JSONArray denyUrls = param.getJSONArray("denyUrls");
                String[] denyUrl = new String[denyUrls.length()];
                // The JSON arrays become String[] because the activity reads them with
                // getStringArrayExtra. Each specialUrls entry is parsed there as JSON text with
                // url and callback keys.
                for(int i = 0;i < denyUrls.length(); i++){ denyUrl[i] = denyUrls.getString(i); }

                intent.putExtra("denyUrls", denyUrl);
            }
            if (param.has("specialUrls")) {
                JSONArray specialUrls = param.getJSONArray("specialUrls");
                String[] specialUrl = new String[specialUrls.length()];
                for(int i = 0;i < specialUrls.length(); i++){ specialUrl[i] = specialUrls.getString(i); }

                intent.putExtra("specialUrls", specialUrl);
            }

            ((CordovaActivity) this.cordova.getActivity()).startActivityForResult(intent, 1001);
            // Makes this plugin the receiver of the activity result, so onActivityResult is called
            // here.
            this.cordova.setActivityResultCallback(this);
            
            return true;
        }
        catch (Exception e) {
        	// Any failure, such as a missing extras object, is logged, and execute returns false
        	// without answering the callback.
        	Log.e("CordovaLog", e.getMessage());
        }
        return false;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String value = "";

        // Any request code is accepted. RESULT_OK comes only from returnResult, so the extra holds
        // the matched special URL's callback string.
        if(resultCode == Activity.RESULT_OK){
            value = data.getStringExtra("SPECIAL_CALLBACK");
            this.callBackText = value ;

		    try {
			    this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, this.callBackText));
		    }
		    catch (Exception e) {
				Log.e("CordovaLog", e.getMessage());
				this.callbackContext.error("caught exception [" + e.getMessage() + "]");
            }

        } else {
		    // The close button, the back key and any finish without returnResult leave
		    // RESULT_CANCELED, which is reported here as an error.
		    this.callbackContext.error("");
        }
	}
}
