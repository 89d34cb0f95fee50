/*
 * Lets JavaScript check location providers and prompt the user to enable location, through a table
 * of named handlers that each take one argument. A static initializer registers isProviderEnabled
 * and showAlertDialog in a map shared by all instances. execute looks up the action, reads arg01
 * from the first argument object and runs the handler with the system LocationManager and the
 * Cordova activity. It then sends the handler's boolean as an OK result; unknown actions and
 * failures go to the callback's error.
 */
package jp.or.evnedor.scoopbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationManagerState extends CordovaPlugin {
	/**
	 * arg01 is the single value read from the call; each handler casts or ignores it as needed.
	 */
	private interface IArg01 {
		public boolean execute(final LocationManager manager, final Context activity, final Object arg01);
	}
	private static HashMap<String, IArg01> _functorForArg01;
	
	static {
		_functorForArg01 = new HashMap<String, IArg01>();
		_functorForArg01.put("isProviderEnabled", new IArg01() {
			@Override
			public boolean execute(final LocationManager manager, final Context activity, final Object arg01) {
				// The cast holds because execute always passes the String from getString.
				final String provider = (String)arg01;

				boolean enabled = manager.isProviderEnabled(provider);
				
				Log.d("CordovaLog", "[" + provider + "]:" + enabled);
				
				return enabled;
			}
		});

		_functorForArg01.put("showAlertDialog", new IArg01() {
			@Override
			public boolean execute(final LocationManager manager, final Context activity, final Object arg01) {
				// arg01 is ignored here, but execute still requires it in the call object.
				final Context context = activity;
				
				// The context must be an Activity, both for the dialog and for the cast below.
				// execute passes cordova.getActivity().
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setMessage("位置情報を利用される場合は、端末の設定画面で位置情報サービスを有効にしてください");
				alertDialog.setPositiveButton("設定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}
				});
				alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				// execute runs on Cordova's bridge thread, and a dialog is shown on the UI thread.
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertDialog.show();
					}
				});

				// True is returned once the show is posted, before the user picks a button, so the
				// result says nothing about the user's choice.
				return true;
			}
		});
	}
    
    public LocationManagerState () {
    	Log.d("CordovaLog", "create LocationManagerState");
    }

	@Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
    	Log.d("CordovaLog", "execute LocationManagerState");
		boolean ope = false;
		LocationManager manager = (LocationManager)cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
		// An unknown action answers with an error, and execute returns false.
		if (!_functorForArg01.containsKey(action)) {
			callbackContext.error("undefined function [" + action + "]");
		} else {
			try {
				JSONObject option = args.getJSONObject(0);
				// getString throws when arg01 is missing; the catch then answers with an error.
				String arg01 = option.getString("arg01");
				
				boolean sts = _functorForArg01.get(action).execute(manager, cordova.getActivity(), arg01);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, sts));
				
				// execute returns the handler's value, so a disabled provider returns false after
				// an OK result carrying false has already been sent.
				ope = sts;
		    }
		    catch (Exception e) {
		    	Log.e("CordovaLog", e.getMessage());
	            callbackContext.error("caught exception [" + e.getMessage() + "]");
		    }
		}
		return ope;
    }
}
