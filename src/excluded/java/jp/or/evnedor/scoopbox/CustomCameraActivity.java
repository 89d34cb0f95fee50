/*
 * Runs a full-screen landscape camera screen in one of two setups chosen by the intent extra
 * "type": 222 builds a CameraView with video and picture modes, and any other value builds a
 * MovieView that only records. A control overlay is inflated from the same layout and stacked over
 * the chosen preview. Its shutter, mode switch, flash area and return button read and write the
 * shared fields VideoMode, flashMode and displayingSplash. A splash hides 3.5 seconds after a
 * window focus change, and until then the camera-mode shutter, mode switch and return button
 * ignore clicks. Accelerometer readings and battery broadcasts go to the OverlaySurfaceView while
 * the activity is resumed.
 */
package jp.or.evnedor.scoopbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Implements SensorEventListener so that onResume can register this activity for accelerometer and
 * magnetic-field events and onPause can remove it.
 */
public class CustomCameraActivity extends Activity implements SensorEventListener {

    private SensorManager mSensor;
    /**
     * Holds the last accelerometer values. It starts as three zeros, so a magnetic-field event
     * that arrives before any accelerometer event sends 0, 0, 0 to the overlay.
     */
    private float[] gravity = new float[3];
    private OverlaySurfaceView myView;
    private RelativeLayout controlOverlayView;
    /**
     * Read once in onCreate; -1 when the extra is absent. Only 222 selects the CameraView setup,
     * so both -1 and any other value select the MovieView setup.
     */
    private Integer mType;
    /**
     * Starts true and is toggled only by the mode switch, which acts only when a CameraView
     * exists, so the MovieView setup always stays in video mode.
     */
    private boolean VideoMode = true;
    private CameraView cameraView;
    private MovieView movieView;
    /**
     * Cleared only by hideSplash; the click handlers that check it do nothing while it is true.
     */
    private boolean displayingSplash=true;
    // 0: オフ, 1: オン, 2: 自動, 4: トーチ
    private int flashMode = 0;
    /**
     * Set from the device's camera-flash system feature; when false, controlFlashMode changes
     * nothing.
     */
    private boolean supportedFlash;
    /**
     * Lets the anonymous listeners reach the activity for building dialogs and calling finish.
     */
    final Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensor = (SensorManager) this.getSystemService(SENSOR_SERVICE);

        // フルスクリーン
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // This first inflation of activity_main is replaced by the preview view set below, so
        // later activity-level findViewById calls resolve to views in the overlay copy.
        setContentView(R.layout.activity_main);

        // Falls back to -1 when the caller passed no "type" extra.
        mType = getIntent().getIntExtra("type", -1);
        if (mType == 222) {
            cameraView = new CameraView(this);
            cameraView.setZOrderMediaOverlay(false);
            cameraView.setZOrderOnTop(false);
            this.setContentView(cameraView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            // On each ACTION_DOWN this listener cancels any running autofocus and starts a new one
            // with no callback. It returns false, so the touch is not consumed.
            cameraView.setOnTouchListener(new View.OnTouchListener() {
                private Camera.AutoFocusCallback mAutoFocusListener = new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        isAutoFocus = false;
                    }
                };

                private boolean isAutoFocus = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Camera.Parameters params = cameraView.mCamera.getParameters();
                        isAutoFocus = true;

                        // 自動でフォーカスする
                        cameraView.mCamera.cancelAutoFocus();
                        cameraView.mCamera.autoFocus(null);

                        if (!params.getFocusMode().equals("fixed") && !isAutoFocus) {
                        }
                    }
                    return false;
                }
            });
        } else {
            movieView = new MovieView(this);
            movieView.setZOrderMediaOverlay(false);
            movieView.setZOrderOnTop(false);
            this.setContentView(movieView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            // Starts autofocus only when the focus mode is not "fixed" and no cycle is already
            // running. isAutoFocus is cleared by mAutoFocusListener when focusing finishes, so
            // taps during a cycle are dropped.
            movieView.setOnTouchListener(new View.OnTouchListener() {
                private Camera.AutoFocusCallback mAutoFocusListener = new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        isAutoFocus = false;
                    }
                };

                private boolean isAutoFocus = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Camera.Parameters params = movieView.mCamera.getParameters();
                        if (!params.getFocusMode().equals("fixed") && !isAutoFocus) {
                            isAutoFocus = true;
                            movieView.mCamera.autoFocus(mAutoFocusListener);
                        }
                    }
                    return false;
                }
            });
        }

        // On a new activity instance the field is null, so the layout is inflated again as a
        // separate tree that serves as the control overlay.
        if (controlOverlayView == null) {
            controlOverlayView = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.activity_main, null);
        }

        // addContentView stacks the overlay above the full-screen preview instead of replacing it,
        // so the controls draw on top of the camera image.
        addContentView(controlOverlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // The overlay surface receives gravity values from onSensorChanged and battery levels from
        // mBroadcastReceiver.
        myView = (OverlaySurfaceView)controlOverlayView.findViewById(R.id.surfaceView_overlay);

        if (mType == 222) {
            final ImageButton shutterImageButton = (ImageButton)controlOverlayView.findViewById(R.id.camera_vbutton_stn);
            shutterImageButton.setVisibility(View.VISIBLE);
            shutterImageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!displayingSplash) {
                        if (VideoMode) { //video mode
                            // isOnRecordingIntialization is set and cleared inside this one
                            // handler, so a click that arrives while a start or stop is in
                            // progress does nothing.
                            if (!cameraView.isOnRecordingIntialization) {
                                cameraView.isOnRecordingIntialization = true;
                                if (cameraView.isRecording) { //do--> stop
                                    // rec() toggles recording. On stop, the handler waits 1500 ms
                                    // on the click thread before it brings back the mode switch
                                    // and return button.
                                    cameraView.rec();
                                    try {
                                        Thread.sleep(1500);
                                    } catch (InterruptedException e) {
                                    }
                                    switchSurfaceToNotRecording();
                                } else { //not rec --> do
                                    // On start, the controls switch first, so the mode switch and
                                    // return button are already hidden when recording begins.
                                    switchSurfaceToRecording();
                                    cameraView.rec();
                                }
                                cameraView.isOnRecordingIntialization = false;
                            }

                        } else { //picture mode
                            // isOnTouchingShutter is raised before takePicture, and a shutter tap
                            // does nothing while it stays true.
                            if (!cameraView.isOnTouchingShutter) {
                                cameraView.isOnTouchingShutter = true;
                                cameraView.mCamera.takePicture(cameraView.mShutterListener, null, cameraView.mPicture);
                            }
                        }
                    }
                }
            });
        } else {
            // In the MovieView setup the shutter is hidden. Its handler stops through rec(),
            // returns result code 999 (which the plugin treats as success) and finishes.
            final ImageButton shutterImageButton = (ImageButton)controlOverlayView.findViewById(R.id.camera_vbutton_stn);
            shutterImageButton.setVisibility(View.INVISIBLE);
            shutterImageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    movieView.rec();
                    Intent data = new Intent();
                    setResult(999, data);
                    activity.finish();
                    shutterImageButton.setImageResource(R.drawable.camera_vbutton_stn);
                }
            });
        }

        // The mode switch flips VideoMode and remaps flashMode, because video mode cycles only
        // through 0 and 4 while picture mode cycles through 0, 1 and 2.
        final ImageButton ModeSwitch = (ImageButton)controlOverlayView.findViewById(R.id.mode_switch);
        ModeSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!displayingSplash) {
                    final ImageButton shutterImageButton = (ImageButton)controlOverlayView.findViewById(R.id.camera_vbutton_stn);
                    // Mode changes are refused while recording, and in movie mode, which has no
                    // picture mode.
                    if (cameraView != null && !cameraView.isRecording) {
                        if (VideoMode) { //change to Picture
                            VideoMode = false;
                            ModeSwitch.setImageResource(R.drawable.camera_p);
                            shutterImageButton.setImageResource(R.drawable.camera_sbutton);
                            // Torch (4) in video becomes on (1) in picture. Going back, auto (2)
                            // becomes off (0) and on (1) becomes torch (4). Off (0) stays 0 both
                            // ways.
                            if (flashMode == 4)
                                controlFlashMode(1, true);
                        } else {
                            VideoMode = true;
                            ModeSwitch.setImageResource(R.drawable.camera_v);
                            shutterImageButton.setImageResource(R.drawable.camera_vbutton_stn);
                            if (flashMode == 2)
                                controlFlashMode(0, true);
                            else if (flashMode == 1)
                                controlFlashMode(4, true);
                        }
                    }
                }
            }
        });
        // Checked once per creation; the flash handler and controlFlashMode both read the result.
        supportedFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Looked up through the activity rather than controlOverlayView; it resolves to the
        // overlay because the first activity_main was replaced.
        final LinearLayout flashSwitch = (LinearLayout)findViewById(R.id.flashSwitchArea);
        flashSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog does not return early. The switch below still runs, but
                // controlFlashMode changes nothing when flash is unsupported, so flashMode stays
                // 0.
                if (!supportedFlash) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setTitle("エラー");
                    alertDialog.setMessage("お使いの端末はフラッシュ機能をサポートしておりません。");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
                // Video mode toggles 0 and 4. Picture mode cycles 0 → 2 → 1 → 0, for example off,
                // auto, on and back to off on three taps. Values outside each cycle are left as
                // they are.
                if (VideoMode) {
                    switch (flashMode) {
                        case 0:
                            controlFlashMode(4, false);
                            break;
                        case 4:
                            controlFlashMode(0, false);
                            break;
                        default:
                            break;
                    }
                } else { //if not video(pic mode)
                    switch (flashMode) {
                        case 0:
                            controlFlashMode(2, false);
                            break;
                        case 1:
                            controlFlashMode(0, false);
                            break;
                        case 2:
                            controlFlashMode(1, false);
                            break;
                        default:
                            break;
                    }

                }

            }

        });

        final ImageButton returnButton = (ImageButton)controlOverlayView.findViewById(R.id.camera_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving is blocked during the splash and while a CameraView records. surfaceDestroyed
                // is called directly before finish.
                if (!displayingSplash && (cameraView == null || !cameraView.isRecording)) {
                    myView.surfaceDestroyed(null);
                    finish();
                }
            }
        });
        // Resources are used only to decode the grid drawable for the overlay.
        Resources r = this.getResources();
        final ImageView drawGrid = (ImageView) controlOverlayView.findViewById(R.id.cameraGrid);
        drawGrid.setImageBitmap(BitmapFactory.decodeResource(r, R.drawable.camera_grid));
    }

    /**
     * バッテリー残量を更新するレシーバー
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the raw "level" extra, or 0 when it is missing, without dividing by the
            // battery scale.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                myView.setBatteryLevel(intent.getIntExtra("level", 0));
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops an active CameraView recording and brings back its controls before the sensor and
        // battery listeners that onResume registered are removed.
        if (cameraView != null && cameraView.isRecording) {
            cameraView.rec();
            switchSurfaceToNotRecording();
        }
        mSensor.unregisterListener(this);
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // フルスクリーンにする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Both sensors are registered at UI rate, but onSensorChanged stores only accelerometer
        // values. Magnetic-field events only resend the last gravity values.
        mSensor.registerListener(this, mSensor.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        mSensor.registerListener(this, mSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The battery-changed broadcast is sticky, so the overlay gets a level as soon as the
        // receiver is registered.
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Shows the active shutter image and hides the mode switch and return button so they cannot be
     * used during recording; switchSurfaceToNotRecording reverses each change.
     */
    private void switchSurfaceToRecording() {

        ImageButton shutterImageButton = (ImageButton)controlOverlayView
                .findViewById(R.id.camera_vbutton_stn);
        ImageButton modeSwitch = (ImageButton)controlOverlayView.findViewById(R.id.mode_switch);
        ImageButton cameraReturn =  (ImageButton)controlOverlayView.findViewById(R.id.camera_return);
        shutterImageButton.setImageResource(R.drawable.camera_vbutton_act);
        modeSwitch.setVisibility(View.INVISIBLE);
        cameraReturn.setVisibility(View.INVISIBLE);

    }

    private void switchSurfaceToNotRecording() {

        ImageButton shutterImageButton = (ImageButton)controlOverlayView.findViewById(R.id.camera_vbutton_stn);
        ImageButton modeSwitch = (ImageButton)controlOverlayView.findViewById(R.id.mode_switch);
        ImageButton cameraReturn =  (ImageButton)controlOverlayView.findViewById(R.id.camera_return);
        shutterImageButton.setImageResource(R.drawable.camera_vbutton_stn);
        modeSwitch.setVisibility(View.VISIBLE);
        cameraReturn.setVisibility(View.VISIBLE);

    }

    /**
     * Flashを制御する
     *
     * @param modeType フラッシュモード(0: オフ, 1: オン, 2: 自動, 4: トーチ)
     * @param reset プレビューを再設定するかどうか
     */
    public void controlFlashMode(int modeType, boolean reset) {
        // When flash is unsupported, or in movie mode with no CameraView, the call is a no-op:
        // flashMode, the camera and the indicator stay unchanged. Values other than 0, 1, 2 and 4
        // are ignored. Modes 1 and 4 share the same icon and label.
        if (supportedFlash && cameraView != null) {
            // Looked up through the activity, so these resolve to the flash views in the control
            // overlay.
            TextView flashIndicator=(TextView)findViewById(R.id.flashIndicator);
            ImageView flashImageButton=(ImageView)findViewById(R.id.flashButton);

            switch (modeType) {
                case 0:
                    flashMode = 0;
                    cameraView.setFlashMode(0, reset);
                    flashImageButton.setImageResource(R.drawable.camera_flash_off);
                    flashIndicator.setText("オ　フ");
                    break;
                case 1:
                    flashMode = 1;
                    cameraView.setFlashMode(1, reset);
                    flashImageButton.setImageResource(R.drawable.camera_flash_on);
                    flashIndicator.setText("オ　ン");
                    break;
                case 2:
                    flashMode = 2;
                    cameraView.setFlashMode(2, reset);
                    flashImageButton.setImageResource(R.drawable.camera_flash);
                    flashIndicator.setText("自　動");
                    break;
                case 4:
                    flashMode = 4;
                    cameraView.setFlashMode(4, reset);
                    flashImageButton.setImageResource(R.drawable.camera_flash_on);
                    flashIndicator.setText("オ　ン");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every focus change, gained or lost, posts another hide after 3500 ms. Repeated calls are
     * harmless because hideSplash only sets the same state again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final View splash = findViewById(R.id.splash);
        splash.postDelayed(new Runnable(){
            public void run()
            {
                hideSplash();
            }
        }, 3500);
    }

    public void hideSplash(){
        final View splash = findViewById(R.id.splash);
        displayingSplash = false;
        splash.setVisibility(View.GONE);
        // ステータスバーとナビゲーションバーを表示させるメソッドは無いので、表示サイズの変更で対応させる
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Only on Jelly Bean up to KitKat, this keeps the fullscreen flag but drops
            // HIDE_NAVIGATION so the navigation bar shows again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events replace gravity; the values are cloned because the framework
        // may reuse the event's array.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                gravity = event.values.clone();
                break;
        }

        if (gravity != null) {
            // Passes the x, y and z components to the overlay surface on every sensor event.
            myView.setEvent(gravity[0], gravity[1], gravity[2]);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;

    }

    /**
     * カメラモード(photo/movie)
     */
    public Integer getType() {
        // Returns the boxed type read in onCreate: 222 for the CameraView setup, or -1 or another
        // value for the MovieView setup.
        return mType;
    }

}
