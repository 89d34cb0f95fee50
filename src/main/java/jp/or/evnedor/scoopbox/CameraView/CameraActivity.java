/*
 * Runs a full-screen landscape camera screen where the user takes photos or records videos through
 * CameraManagerWithCameraX, then offers to queue the saved file for posting. The activity passes
 * itself to the manager as both data source and delegate. The manager reports preparation,
 * recording, picture and preview-rect events through the onNotify callbacks, which move onto the
 * UI thread to update the dialogs, the barrier and the buttons. The flags isRecording,
 * isInTakePicture, cameraMode and flashMode are shared by the click handlers and callbacks, and
 * updateButtons reads them to decide what is visible. The camera manager and its background
 * HandlerThread are created in the first onResume. The controls are laid out for a 568x320
 * reference screen and scaled to the real display on the first window-focus change. A capture the
 * user chooses to post is added to CapturedPostMediaDataManager and the activity finishes with
 * RESULT_OK.
 */
package jp.or.evnedor.scoopbox.CameraView;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.calrotec.framework.CameraManager.CameraManagerDataSource;
import jp.co.calrotec.framework.CameraManager.CameraManagerDelegate;
import jp.co.calrotec.framework.CameraManager.CameraManagerWithCameraX;
import jp.co.calrotec.framework.CameraManager.CameraSettings;
import jp.co.calrotec.framework.FileUtil.ExternalFolderInfo;
import jp.co.calrotec.framework.MediaStoreUtility.MediaStoreUtility;
import jp.co.calrotec.framework.ReBooter.ReBooter;
import jp.co.calrotec.framework.layoututil.AbsoluteLayoutUtil;
import jp.co.calrotec.framework.layoututil.ScreenSize;
import jp.co.calrotec.framework.rect.IRect;
import jp.or.evnedor.scoopbox.R;
import jp.or.evnedor.scoopbox.ScoopBoxApplication;
import jp.or.evnedor.scoopbox.models.PostMediaData;
import jp.or.evnedor.scoopbox.services.ApplicationFolderManager;
import jp.or.evnedor.scoopbox.services.CapturedPostMediaDataManager;
import jp.or.evnedor.scoopbox.services.CutOutManager;
import jp.or.evnedor.scoopbox.services.InitialInfoManager;
import jp.or.evnedor.scoopbox.services.MediaActionSoundDurationStore;

public class CameraActivity extends
        AppCompatActivity implements
        CameraManagerDataSource ,
        CameraManagerDelegate
{
    /**
     * Container for the recording timer; showCountUpView shows it in video mode and hides it in
     * photo mode.
     */
    private View                            countTimerBaseView;

    private AbsoluteLayout                  rootView;
    private ImageButton                     flashModeButton;
    private ImageButton                     modeButton;
    private ImageButton                     shutterButton;
    private ImageButton                     stopRecordButton;
    private ImageButton                     startRecordButton;
    private ImageButton                     backToHomeButton;
    /**
     * Full-screen button that showFullBarier toggles together with progressBar.
     */
    private Button                          fullBarrier;
    /**
     * Shown with progressBar while a capture or mode change is under way; showUIBarier leaves it
     * unchanged while isRecording is true.
     */
    private Button                          uiBarrier;
    private ProgressBar                     progressBar;
    private CameraChangeModeView            cameraChangeModeView;
    private CameraGridView                  gridView;
    private CameraCountUpTextView           countUpTextView;

    private ImageView splashView;

    /**
     * Makes onWindowFocusChanged run adjustLayout only on the first focus change, because the
     * scaling in setViewRect would compound if it ran again.
     */
    private boolean                         viewIsAlreadyCreated            = false;
    /**
     * Created in setupGuideLayout during the first layout, so it stays null until then; onResume
     * and onPause check it before forwarding.
     */
    private GuideView  guideView = null;
    private boolean                         isRecording                     = false;
    // 0: off, 1: on, 2: auto, 3: torch
    private int                             flashMode                       = CameraSettings.FLASH_OFF;
    // 0: movie, 1: still
    private int                             cameraMode                      = CameraManagerWithCameraX.CAMERA_MODE_VIDEO;
    /**
     * Created lazily in the first onResume and reused after that; it is null before then, which is
     * why the click handlers check it.
     */
    CameraManagerWithCameraX                cameraManager;
    /**
     * Starts true and is cleared only when preparation reports 0; the splash timer hides the
     * splash only once this is false.
     */
    private boolean                         initializeCameraIsFailed        = true;
    /**
     * Set by the splash timer. If preparation finishes later, its callback hides the splash
     * instead, so the splash goes away when the second of the two events happens.
     */
    private boolean                         showSplashTimeIsPassed          = false;
    /**
     * Copied from cameraManager.isSupportFlash by the splash timer and on first focus; when false
     * the flash button stays hidden.
     */
    private boolean                         isEnableFlash                   = false;
    private TouchEventView                  touchEventView;
    /**
     * Ensures the touch overlay is added to the preview group only once, even if preparation is
     * reported more than once.
     */
    private boolean                         touchEventViewIsInitialilzed    = false;
    /**
     * Path of the capture in progress, set just before takePicture or startRecording and read by
     * the completion callbacks and askGotoPost; null when the DCIM folder cannot be created.
     */
    private String                          outputFilename;
    private MediaActionSound                actionSound;
    /**
     * Once set in onResume it stays set, so every later onResume skips all camera setup and the
     * splash is never hidden.
     */
    private boolean                         lowBatteryFlg                   = false;
    /**
     * Blocks a second shutter press until the post dialog is answered or an error is shown.
     */
    private boolean                         isInTakePicture                 = false;
    /**
     * Start time in ms for the 2000 ms minimum in onClickStopRecording; onPause sets it to 0 so
     * its stop is never blocked.
     */
    private long                            videoStartTime                  = 0;

    /**
     * Its handler is given to the camera manager, and scheduleStartCamera is posted to it so
     * camera startup runs off the UI thread.
     */
    protected HandlerThread                 backgroundThread;
    protected Handler                       backgroundHandler;
    /**
     * CameraManager delegates
     */
    public  void    onNotifyPrepareCameraIsFinished     (int result) {
        // Result 0 means preparation succeeded; -1 and -2 each show a fatal error that finishes
        // the activity on OK; any other code is ignored.
        if( result == 0 ) {
            initializeCameraIsFailed = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The splash is hidden here only if the splash timer has already run;
                    // otherwise the timer hides it later because initializeCameraIsFailed is now
                    // false.
                    if (showSplashTimeIsPassed == true) {
                        if (splashView.getVisibility() != View.INVISIBLE) {
                            splashView.setVisibility(View.INVISIBLE);
                        }
                    }
                    showUIBarier(false);
                    // The touch overlay is built once, added into the R.id.textureView group and
                    // bound to cameraManager; later calls only resize it through
                    // updateTouchEventViewRect.
                    if (touchEventViewIsInitialilzed == false) {
                        touchEventView = new TouchEventView(CameraActivity.this);
                        ViewGroup group = (ViewGroup) findViewById(R.id.textureView);
                        group.addView(touchEventView);
                        touchEventView.initView(cameraManager, group);
                        touchEventViewIsInitialilzed = true;
                    }
                    updateTouchEventViewRect();
                }
            });
        } else if( result  == -1 ) {
            onNotifyFatalError("カメラ機能が使用できません。");
        } else if( result  == -2 ) {
            onNotifyFatalError("カメラの制御に失敗しました。");
        }
    }
    /**
     * Puts the UI back to idle after a failed recording: it shows an alert whose OK restores full
     * screen, clears isRecording, rebuilds the buttons, resets the timer and lets the screen sleep
     * again.
     */
    private void    showMessageInRecording(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayAlert(message,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFullscreen();
                    }
                });
                showUIBarier(false);
                setFullscreen();
                isRecording = false;
                updateButtons();
                countUpTextView.reset();
                inhibitSleepMode(false);
            }
        });

    }
    public  void    onNotifyStartRecording              (int result) {
        // 0 means recording began, so the timer starts and the screen is kept on; -6 gets its own
        // message; every other code is treated as a general capture failure.
        if( result == 0 ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUIBarier(false);
                    countUpTextView.start();
                    inhibitSleepMode(true);
                }
            });
        } else if( result == -6 ) {
            showMessageInRecording("通話中は撮影できません。");
        } else {
            showMessageInRecording("撮影に失敗しました。");
        }
    }
    /**
     * FLAG_KEEP_SCREEN_ON stops the display from sleeping during a recording; it is cleared again
     * on stop, error, pause and when the post dialog appears.
     */
    public void        inhibitSleepMode(boolean value) {
         if( value == true ) {
             getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         } else {
             getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         }
    }

    public  void    onNotifyStopRecording               (int result) {
        // The timer and the keep-screen-on flag are cleared whether or not the stop succeeded;
        // only a 0 result registers the mp4 with the gallery and offers to post it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countUpTextView.stop();
                inhibitSleepMode(false);
            }
        });
        if( result == 0 ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addPictureToGallery(outputFilename, "mp4");
                    askGotoPost( true );
                }
            });
        }
        else {
            showMessageInRecording("撮影に失敗しました。");
        }
    }
    /**
     * Centres the control panel in the strip to the right of the preview when that strip is wider
     * than the panel, and gives the panel the preview height. Example: screen 2000, preview 1600
     * and panel 300 leave a 400 strip, so offset is 50 and x is 2000-300-50 = 1650. A strip no
     * wider than the panel leaves the panel as it is.
     */
    private void updateBaseControlViewArea(Point    screenSize ,Point textureSize   , float scaleX , float scaleY) {
        //セカンドコントロール用のViewの領域を変更する
        AbsoluteLayout   base = (AbsoluteLayout)findViewById(R.id.camera_control_base_view);
        IRect           rt   = AbsoluteLayoutUtil.getRect(base);
        if( rt.width < screenSize.x - textureSize.x ) {
            int offset = (screenSize.x - textureSize.x - rt.width) / 2;
            AbsoluteLayoutUtil.setRect(base, new IRect(screenSize.x - rt.width - offset, 0, rt.width, textureSize.y));
        }
    }
    /**
     * Rebuilds the grid lines inside a container resized to the preview. It does nothing before
     * setupGridView has created this.gridView.
     */
    private void updateGridViewArea(Point textureSize) {
        AbsoluteLayout  gridView = (AbsoluteLayout)findViewById(R.id.camera_grid_view);
        if( this.gridView != null ) {
            gridView.removeAllViews();
            this.gridView.removeAllGrids();
            AbsoluteLayoutUtil.setRect(gridView, new IRect(0, 0, textureSize.x, textureSize.y));
            this.gridView.addGrids(gridView, this);
        }
    }
    public  void    onNotifyTexutureViewRectChanged     (Rect rect) {
        // Order matters: the grid follows the new preview size first, then the panel is placed
        // against the real screen width, then the touch overlay is resized to end where the panel
        // now starts.
        updateGridViewArea(           new Point( rect.right - rect.left , rect.bottom - rect.top ));
        Point    screenSize = new Point();
        this.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        // Scale factors relative to the 568x320 reference, the same ones adjustLayout computes.
        float    scaleY = screenSize.y / 320.0f;
        float    scaleX = screenSize.x / 568.0f;

        updateBaseControlViewArea(    screenSize , new Point( rect.right - rect.left , rect.bottom - rect.top ) ,scaleX , scaleY);
        updateTouchEventViewRect();
    }
    public  void    onNotifyPictureIsTaken              (final int result) {
        // runOnUiThread runs at once on the UI thread and otherwise queues in call order, so both
        // branches keep this order: manual focus is re-enabled and the manager is paused and
        // resumed before the result is handled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                touchEventView.setManualFocusEnaabled(true);
                cameraManager.onPause();
                cameraManager.onResume();
                showUIBarier(false);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0 means the jpeg was saved, so it is registered with the gallery and offered for
                // posting; -5 means saving the file failed; any other code is a capture failure.
                if( result == 0 ) {
                    addPictureToGallery( outputFilename , "jpeg");
                    askGotoPost( false );
                } else if( result == -5 ) {
                    showErrorForAfterTakePicture("撮影したファイルの保存に失敗しました。");
                }else {
                    showErrorForAfterTakePicture("撮影に失敗しました。");
                }
            }
        });

    }
    private void askGotoPost(final boolean isMovie) {
        // new Handler() binds to the calling thread's looper, which is the UI thread here because
        // the callers run inside runOnUiThread; the dialog opens 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty or null path skips the dialog and only hides the barrier.
                if( outputFilename != null && outputFilename.length() > 0 ) {
                    displayAlertForPost(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes queues the file for posting, marks the result OK and closes the
                            // screen. No and cancel return to the camera. In all three,
                            // isInTakePicture is cleared only for photos, since recordings are
                            // tracked by isRecording.
                            addPostMediaData(outputFilename, isMovie);
                            setResult(RESULT_OK);
                            showUIBarier(false);
                            finish();
                            if( isMovie == false ) {
                                isInTakePicture = false;
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setFullscreen();
                            if( isMovie == false ) {
                                isInTakePicture = false;
                            }
                            showUIBarier(false);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setFullscreen();
                            if( isMovie == false ) {
                                isInTakePicture = false;
                            }
                            showUIBarier(false);
                        }
                    });
                } else {
                    showUIBarier(false);
                }
                // These run right after the dialog is shown, not after it is answered.
                countUpTextView.reset();
                inhibitSleepMode(false);
                updateButtons();
            }
        }, 100);
    }
    /**
     * CameraManagerDataSource delegates
     */
    public  Activity getActivity() {
        // Gives the camera manager the activity it works with, as the data source.
        return this;
    }
    /**
     * methods Override
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the activity is recreated from saved state, the camera screen is not rebuilt;
        // reboot hands over to the main activity through ReBooter, and the views, listeners and
        // sounds are never set up.
        if (savedInstanceState != null) {
            reboot();
        } else {
            setContentView(R.layout.activity_camera);
            // Cancelled is the default result; only the yes button in the post dialog changes it
            // to OK.
            setResult(RESULT_CANCELED);
            setupControlValuable();
            setupEvents();
            prepareSound();
        }
    }
    private void prepareSound() {
        // The three sounds are loaded up front so play() later does not wait for loading;
        // retrieveDuration is also called here for each of them, and onClickStartRecording later
        // reads the start sound's duration.
        actionSound  = new MediaActionSound();

        actionSound.load( MediaActionSound.SHUTTER_CLICK );
        actionSound.load( MediaActionSound.START_VIDEO_RECORDING );
        actionSound.load( MediaActionSound.STOP_VIDEO_RECORDING );
        MediaActionSoundDurationStore   store = MediaActionSoundDurationStore.shared();
        store.retrieveDuration( MediaActionSound.SHUTTER_CLICK );
        store.retrieveDuration( MediaActionSound.START_VIDEO_RECORDING );
        store.retrieveDuration( MediaActionSound.STOP_VIDEO_RECORDING );
    }

    private void setupControlValuable() {
        rootView = (AbsoluteLayout)findViewById(R.id.camera_root_view);
        flashModeButton         = (ImageButton)findViewById(R.id.camera_view_flash_button);
        modeButton              = (ImageButton)findViewById(R.id.camera_view_mode_button);
        shutterButton           = (ImageButton)findViewById(R.id.camera_view_shutter_button);
        stopRecordButton        = (ImageButton)findViewById(R.id.camera_view_stop_record_button);
        startRecordButton       = (ImageButton)findViewById(R.id.camera_view_start_record_button);
        backToHomeButton        = (ImageButton)findViewById(R.id.camera_view_back_to_home_button);
        countTimerBaseView      = findViewById(R.id.camera_view_timer_base);
        fullBarrier             = (Button)findViewById(R.id.camera_view_full_barrier);
        uiBarrier               = (Button)findViewById(R.id.camera_view_ui_barrier);
        progressBar             = (ProgressBar)findViewById(R.id.progressbar);
        countUpTextView         = (CameraCountUpTextView)findViewById(R.id.camera_view_timer_label);
        splashView              = (ImageView)findViewById(R.id.camera_view_splash);

        // Use the 4:3 splash image when the screen is closer to 4:3 than to 16:9
        Point   point = ScreenSize.getScreenSize(this);
        // Aspect is height over width. Example: 1440x1920 gives 0.75, which is 0 from 4:3 and
        // 0.1875 from 16:9, so splash02 is used; a tie also goes to splash02 because of the <=.
        float aspect = (float)point.y / (float)point.x;
        if( Math.abs( 0.75 - (double)aspect ) <= Math.abs( 0.5625 - (double)aspect ) ) {
            splashView.setImageResource( R.drawable.splash02 );
        }

        // Runs after the configured splash wait. It reads cameraManager without a null check, so
        // it relies on onResume having created the manager before the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if( ( lowBatteryFlg == false ) && ( initializeCameraIsFailed == false ) ) {
                    splashView.setVisibility(View.INVISIBLE);
                }
                showSplashTimeIsPassed = true;
                isEnableFlash = cameraManager.isSupportFlash();
                updateButtons();
            }
        }, InitialInfoManager.shared().initialInfo.splashWaitTime );
    }
    private void setupEvents() {
        // Each button forwards to the matching onClick method of this activity.
        flashModeButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { CameraActivity.this.onClickFlashButton(); } } );
        modeButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { CameraActivity.this.onClickCameraMode(); } } );
        shutterButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { CameraActivity.this.onClickShutter(); } } );
        startRecordButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { CameraActivity.this.onClickStartRecording(); } } );
        stopRecordButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { CameraActivity.this.onClickStopRecording(); } } );
        backToHomeButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { CameraActivity.this.onClickBackToHome(); } } );
    }
    private void    updateFlashModeButton() {
        // The button is hidden whenever flash is unsupported or a recording is running; TORCH uses
        // the same flash_on icon as ON.
        if( isEnableFlash == false ) {
            flashModeButton.setVisibility(View.INVISIBLE);
        } else {
            if (isRecording == false) {     //録画中はフラッシュボタンを押下できないようにしたのでボタン自体を消す
                if (flashMode == CameraSettings.FLASH_AUTO) {
                    flashModeButton.setImageResource(R.drawable.flash_auto);
                } else if (flashMode == CameraSettings.FLASH_ON) {
                    flashModeButton.setImageResource(R.drawable.flash_on);
                } else if (flashMode == CameraSettings.FLASH_TORCH) {
                    flashModeButton.setImageResource(R.drawable.flash_on);
                } else if (flashMode == CameraSettings.FLASH_OFF) {
                    flashModeButton.setImageResource(R.drawable.flash_off);
                }
                flashModeButton.setVisibility(View.VISIBLE);
            } else {
                flashModeButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    private void    updateCameraModeButton() {
        // Does nothing until setupControlGroupTop has created cameraChangeModeView, so the buttons
        // keep their layout visibility before the first layout pass.
        if( cameraChangeModeView == null ) return;
        // All four buttons are hidden first and then only the set for the current state is shown:
        // idle video shows start and mode, recording video shows stop only, and photo shows mode
        // and shutter.
        modeButton.setVisibility(View.INVISIBLE);
        shutterButton.setVisibility(View.INVISIBLE);
        stopRecordButton.setVisibility(View.INVISIBLE);
        startRecordButton.setVisibility(View.INVISIBLE);
        if( cameraMode == CameraManagerWithCameraX.CAMERA_MODE_VIDEO ) {
            modeButton.setImageResource(R.drawable.btn_change_movie);
            if (isRecording == true) {
                //録画中は停止ボタンのみ
                stopRecordButton.setVisibility(View.VISIBLE);
                cameraChangeModeView.show( false );
            } else {
                startRecordButton.setVisibility(View.VISIBLE);
                cameraChangeModeView.show( true );
                modeButton.setVisibility(View.VISIBLE);
            }
        }
        else if( cameraMode == CameraManagerWithCameraX.CAMERA_MODE_PHOTO) {
            modeButton.setVisibility(View.VISIBLE);
            modeButton.setImageResource(R.drawable.btn_change_photo);
            shutterButton.setVisibility(View.VISIBLE);
            cameraChangeModeView.show( true );
        }
    }
    private void    updateBackToHomeButton() {
        // Leaving is not offered while a recording is running.
        if( isRecording == true )
            backToHomeButton.setVisibility(View.INVISIBLE);
        else
            backToHomeButton.setVisibility(View.VISIBLE);
    }
    private void    updateButtons() {
        // Each call rebuilds all button visibility from the shared flags, so callers change a flag
        // first and then call this.
        updateFlashModeButton();
        updateCameraModeButton();
        updateBackToHomeButton();
    }
    private void    onClickFlashButton() {
        // In video mode the button toggles between OFF and TORCH, and any other value goes to OFF.
        // In photo mode it cycles AUTO to ON to OFF to AUTO, and TORCH goes to OFF. Example: photo
        // mode at OFF becomes AUTO on the next press.
        if( cameraMode == CameraManagerWithCameraX.CAMERA_MODE_VIDEO ) {
            if (flashMode == CameraSettings.FLASH_AUTO) {
                flashMode = CameraSettings.FLASH_OFF;
            } else if (flashMode == CameraSettings.FLASH_ON) {
                flashMode = CameraSettings.FLASH_OFF;
            } else if (flashMode == CameraSettings.FLASH_TORCH) {
                flashMode = CameraSettings.FLASH_OFF;
            } else if (flashMode == CameraSettings.FLASH_OFF) {
                flashMode = CameraSettings.FLASH_TORCH;
            }
        } else {
            if( flashMode == CameraSettings.FLASH_AUTO ) {
                flashMode = CameraSettings.FLASH_ON;
            } else if( flashMode == CameraSettings.FLASH_ON ) {
                flashMode = CameraSettings.FLASH_OFF;
            } else if( flashMode == CameraSettings.FLASH_OFF ) {
                flashMode = CameraSettings.FLASH_AUTO;
            }else if( flashMode == CameraSettings.FLASH_TORCH ) {
                flashMode = CameraSettings.FLASH_OFF;
            }
        }
        cameraManager.setFlashMode(flashMode,false);
        updateButtons();
    }
    private void    onClickCameraMode() {
        // Flash carries over between modes: leaving video turns TORCH into ON, and entering video
        // turns AUTO into OFF and ON into TORCH, so a light that was lit stays lit. Manual focus
        // is enabled only in photo mode, and the zoom is reset both ways.
        showUIBarier(true);
        if( cameraMode == CameraManagerWithCameraX.CAMERA_MODE_VIDEO ) {
            cameraMode = CameraManagerWithCameraX.CAMERA_MODE_PHOTO;
            showCountUpView(false);
            if ( flashMode == CameraSettings.FLASH_TORCH ) {
                flashMode = CameraSettings.FLASH_ON;
                cameraManager.setFlashMode(CameraSettings.FLASH_ON, true);
            }
            cameraManager.setCameraMode(CameraManagerWithCameraX.CAMERA_MODE_PHOTO);
            touchEventView.setManualFocusEnaabled(true);
            touchEventView.resetZoomLevel();
        } else if( cameraMode == CameraManagerWithCameraX.CAMERA_MODE_PHOTO ) {
            cameraMode = CameraManagerWithCameraX.CAMERA_MODE_VIDEO;
            if ( flashMode == CameraSettings.FLASH_AUTO ) {
                flashMode = CameraSettings.FLASH_OFF;
                cameraManager.setFlashMode(CameraSettings.FLASH_OFF, true);
            } else if ( flashMode == CameraSettings.FLASH_ON ) {
                flashMode = CameraSettings.FLASH_TORCH;
                cameraManager.setFlashMode(CameraSettings.FLASH_TORCH, true);
            }
            showCountUpView(true);
            touchEventView.setManualFocusEnaabled(false);
            touchEventView.resetZoomLevel();
            cameraManager.setCameraMode(CameraManagerWithCameraX.CAMERA_MODE_VIDEO);
        }
        cameraChangeModeView.changeMode(cameraMode);
        updateButtons();
    }

    public void    onClickShutter() {
        if (cameraManager != null) {
            // isInTakePicture drops repeated taps until the post dialog or an error clears it.
            // Manual focus is disabled during capture and re-enabled in onNotifyPictureIsTaken.
            if( isInTakePicture == false ) {
                isInTakePicture = true;
                actionSound.play( MediaActionSound.SHUTTER_CLICK );
                touchEventView.setManualFocusEnaabled(false);
                outputFilename = getOutputMediaFile("jpg");
                cameraManager.takePicture(outputFilename);
                showUIBarier(true);
            }
        }
    }
    public void    onClickStartRecording() {
        if (cameraManager != null) {
            //録画の開始
            isRecording = true;
            videoStartTime = System.currentTimeMillis();

            outputFilename = getOutputMediaFile("mp4");
            // Start recording only after the start sound has finished
            int delay = MediaActionSoundDurationStore.shared().retrieveDuration(MediaActionSound.START_VIDEO_RECORDING);
            actionSound.play( MediaActionSound.START_VIDEO_RECORDING );
            updateButtons();
            showUIBarier( true );
            // startRecording is delayed by the start sound's duration plus 50 ms; for example a
            // 300 ms sound starts recording 350 ms after the tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraManager.startRecording(outputFilename);
                }
            }, delay + 50);
        }
    }
    public void onClickStopRecording() {
        if (cameraManager != null) {
            // Taps within 2000 ms of the start are ignored. Example: a tap 1500 ms in returns here
            // and the recording goes on. onPause zeroes videoStartTime to get past this check.
            if( (System.currentTimeMillis() - videoStartTime) < 2000 )
                return;
            if( isRecording == false ) return;
            // isRecording is cleared before showUIBarier(true) because that method does nothing
            // while recording, so the barrier stays visible until the stop result arrives.
            isRecording = false;
            showUIBarier(true);
            cameraManager.stopRecording();
            actionSound.play( MediaActionSound.STOP_VIDEO_RECORDING );
            }
    }
    public void    onClickBackToHome() {
        // On API 27 (O_MR1) the orientation is set to sensor portrait before finishing; onResume
        // on the same version forces landscape.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (cameraManager != null) {
            cameraManager.onPause();
        }
        finish();
    }
    private void    setFullscreen() {
        // Called again after every dialog button or cancel and on resume so the bars stay hidden.
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        // NAVIGATION BAR または その他のオーバーレイの出現で元に戻らないように Fullscreen と Stable を含むイミディエイトモードとするっと
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }
    private void    startBackgroundThread() {
        // Any earlier thread is stopped first, so at most one background thread exists and
        // backgroundHandler always belongs to the newest thread.
        this.stopBackgroundThread();
        backgroundThread = new HandlerThread( "CameraBackgroundForPreCapture"   );
        backgroundThread.start();
        backgroundHandler = new Handler( backgroundThread.getLooper() );
    }
    private void    stopBackgroundThread() {
        if( backgroundThread != null ) {
            // quitSafely lets messages already due run first, and join waits for the thread to
            // end; the fields are cleared only if join is not interrupted.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The manager is created only on the first resume; later resumes reuse it and only call its
     * onResume. On low battery the error is shown and the method returns before the camera is
     * started, and lowBatteryFlg makes later resumes skip everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( lowBatteryFlg == false )         //low battery flg
        {
            if( cameraManager == null ) {
                startBackgroundThread();
                cameraManager = new CameraManagerWithCameraX(cameraMode
                        , (PreviewView) findViewById(R.id.cameraView)
                        , this
                        , this
                        , backgroundHandler
                        , CameraActivity.this);
                if (cameraManager.isLowBattery() == true) {
                    lowBatteryFlg = true;
                    onNotifyFatalError("電池残量が少なすぎてカメラを使用できません。");
                    return;
                }
                // Camera startup is posted to the background thread created just above, not run on
                // the UI thread.
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cameraManager.scheduleStartCamera();
                    }
                } );
            }
            // On API 27 the orientation is set to sensor landscape and then fixed to landscape 100
            // ms later.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }, 100);
            }
            setFullscreen();
            if( guideView != null ) guideView.onNotifyResume();
            cameraManager.onResume();
            updateFlashModeButton();
        }
    }
    /**
     * The background thread is stopped before the manager is released. If the activity went
     * through reboot, actionSound was never created; the resulting exception is caught and logged
     * like any other release failure.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("sccop:","==================================================== cameraview ondestroy ========================================================");
        stopBackgroundThread();
        if (cameraManager != null) {
            cameraManager.release();
        }
        try {
            // 解放する
            actionSound.release();
            MediaActionSoundDurationStore.shared().release();
        } catch( Exception ex ) {
            Log.e("CAMERA" , ex.toString());
        }
    }
    @Override public void onPause()
    {
        // A running recording is stopped before the manager is paused, so pausing never leaves a
        // recording open.
        if( (isRecording == true)
        &&  (cameraManager!=null) ) {
            // The 2 s guard is for taps only; a pause always stops the recording.
            videoStartTime = 0;
            onClickStopRecording();
            //録画停止処理と同時に閉じたときファイルができないことがあるので
            try {
                Thread.sleep(100L);
            } catch( Exception ex ) {
                //何も処理なし
            }
        }
        // Pause order: the manager, then the guide, then clearing keep-screen-on, and only then
        // super.onPause.
        if( cameraManager != null )
            cameraManager.onPause();
        if( guideView != null )
            guideView.onNotifyPause();
        inhibitSleepMode(false);
        super.onPause();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Layout runs only on the first focus change, when the window has real dimensions. It
        // reads cameraManager, which onResume has already created by then.
        if (  !viewIsAlreadyCreated )
        {
            setFullscreen();
            viewIsAlreadyCreated = true;
            adjustLayout();
            isEnableFlash = cameraManager.isSupportFlash();
            updateButtons();
        }
    }
    private void setupGridView(Point screenSize , float scaleX , float scaleY) {
        // The grid first covers the whole adjusted screen; onNotifyTexutureViewRectChanged later
        // shrinks it to the preview size.
        AbsoluteLayout  gridView = (AbsoluteLayout)findViewById(R.id.camera_grid_view);
        AbsoluteLayoutUtil.setRect(gridView, new IRect(0, 0, screenSize.x, screenSize.y));
        this.gridView = new CameraGridView();
        this.gridView.addGrids( gridView , this );
    }
    private void setViewRect(View view ,float scaleX , float scaleY) {
        // Turns a rect from 568x320 reference units into pixels; a width or height of zero or less
        // is left unscaled. Example: x = 100 with scaleX = 2400/568 ≈ 4.225 becomes (int)422.5 =
        // 422.
        IRect rect = AbsoluteLayoutUtil.getRect(view);
        rect.x = (int)(rect.x * scaleX );
        rect.y = (int)(rect.y * scaleY );
        if( rect.width > 0 )
            rect.width = (int)(rect.width * scaleX );
        if( rect.height > 0 )
            rect.height = (int)(rect.height * scaleY );
        AbsoluteLayoutUtil.setRect(view,rect);
    }
    private void setupControlGroupTop(float scaleX , float scaleY) {
        // The top group's container and its buttons are scaled, then the mode-switch view is built
        // from the scaled icon views and set to the current mode.
        setViewRect(    findViewById( R.id.camera_control_group_top  ) ,scaleX , scaleY);
        setViewRect(    findViewById( R.id.camera_view_flash_button  ) ,scaleX , scaleY);
        setViewRect(    findViewById( R.id.camera_view_mode_button  ) ,scaleX , scaleY);
        View    changeModeIconBaseView = findViewById( R.id.camera_view_change_mode_icon_base_view );
        View    changeModeIcon = findViewById( R.id.camera_view_change_mode_icon );
        setViewRect(    changeModeIconBaseView ,scaleX , scaleY);
        setViewRect(    changeModeIcon ,scaleX , scaleY);
        cameraChangeModeView = new CameraChangeModeView();
        cameraChangeModeView.createChangeModeButton( changeModeIconBaseView , changeModeIcon );
        cameraChangeModeView.changeMode( cameraMode );
    }
    private void setupControlGroupSecond(float scaleX , float scaleY) {
        // Scales the second group's container and the shutter, stop and start buttons.
        setViewRect(    findViewById(R.id.camera_control_group_second  ) , scaleX , scaleY);
        setViewRect(    findViewById(R.id.camera_view_shutter_button  ) , scaleX , scaleY);
        setViewRect(    findViewById(R.id.camera_view_stop_record_button  ) , scaleX , scaleY);
        setViewRect(    findViewById(R.id.camera_view_start_record_button  ) , scaleX , scaleY);
    }
    private void setupControlGroupThird(float scaleX , float scaleY) {
        // Scales the third group's container and the back-to-home button.
        setViewRect(    findViewById(R.id.camera_control_group_third  ) ,scaleX , scaleY);
        setViewRect(    findViewById(R.id.camera_view_back_to_home_button  ) ,scaleX , scaleY);
    }
    private void setupBaseControlView(Point screenSize , float scaleX , float scaleY) {
        //セカンドコントロール用のViewの領域を変更する
        AbsoluteLayout   base = (AbsoluteLayout)findViewById(R.id.camera_control_base_view);
        // Only the panel width is scaled; the panel is then pinned to the right edge at full
        // screen height. Example: width 80 with scaleX 4.225 becomes 338, so x = screen width -
        // 338. The three control groups inside it are scaled afterwards.
        IRect           rt   = AbsoluteLayoutUtil.getRect(base);
        rt.width = (int)(rt.width * scaleX);
        AbsoluteLayoutUtil.setRect(base, new IRect(screenSize.x - rt.width, 0, rt.width, screenSize.y));
        setupControlGroupTop(       scaleX , scaleY );
        setupControlGroupSecond(    scaleX , scaleY );
        setupControlGroupThird(     scaleX , scaleY );
    }
    private void setupGuideLayout( float scaleX , float scaleY) {
        // The guide views are scaled before GuideView is created from them.
        setViewRect(findViewById(R.id.camera_view_guide_horizon)        , scaleX, scaleY);
        setViewRect(findViewById(R.id.camera_view_guide_vertical)       , scaleX, scaleY);
        setViewRect(findViewById(R.id.camera_view_guide_horizon_image)  , scaleX, scaleY);
        setViewRect(findViewById(R.id.camera_view_guide_vertical_image) , scaleX, scaleY);

        setViewRect(findViewById(R.id.camera_view_guide_horizon_mark)   , scaleX, scaleY);
        setViewRect(findViewById(R.id.camera_view_guide_vertical_mark)  , scaleX, scaleY);
        guideView = new GuideView();
        guideView.CreateGuide(  this
                ,findViewById(R.id.camera_view_guide_horizon)
                ,findViewById(R.id.camera_view_guide_horizon_mark)
                ,findViewById(R.id.camera_view_guide_vertical_image)
                ,findViewById(R.id.camera_view_guide_vertical_mark));
    }
    private void setupCountLabel(   float scaleX , float scaleY) {
        // Scales the timer container, its background and its label.
        setViewRect(findViewById(R.id.camera_view_timer_base) , scaleX, scaleY);
        setViewRect(findViewById(R.id.camera_view_timer_back) , scaleX, scaleY);
        setViewRect(findViewById(R.id.camera_view_timer_label) , scaleX, scaleY);
    }
    private void adjustLayout()
    {
        Point   point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        // On API 28 (P) and later, the insets reported by CutOutManager are taken off the real
        // display size before scaling.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            point.x -= ( CutOutManager.shared().getTop()    + CutOutManager.shared().getBottom()  );
            point.y -= ( CutOutManager.shared().getLeft()   + CutOutManager.shared().getRight()   );
        }
        // Example: a 2340x1080 display with no insets gives scaleX ≈ 4.12 and scaleY = 3.375.
        float    scaleY = point.y / 320.0f;
        float    scaleX = point.x / 568.0f;

        // The views are laid out in this order, and the manager adjusts its own view layout last.
        setupGridView(              point   , scaleX, scaleY);
        setupBaseControlView(       point   , scaleX, scaleY);
        setupGuideLayout(                     scaleX, scaleY);
        setupCountLabel(                      scaleX, scaleY);
        cameraManager.adjustViewLayout();
    }
    private void showCountUpView(boolean onOff)
    {
        // Visible in video mode only.
        if( onOff == true )
            countTimerBaseView.setVisibility(View.VISIBLE);
        else
            countTimerBaseView.setVisibility(View.INVISIBLE);
    }
    private void showFullBarier(final boolean onOff) {
        // Runs through runOnUiThread, so it can be called from any thread; the barrier and the
        // progress bar always change together.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( onOff == true ) {
                    fullBarrier.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                else {
                    fullBarrier.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    private void showUIBarier(final boolean onOff) {
        // Calls made while isRecording is true change nothing, so the barrier keeps whatever state
        // it had at that moment.
        if( isRecording == true ) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( onOff == true ) {
                    uiBarrier.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                else {
                    uiBarrier.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    private void displayAlert(String   message, DialogInterface.OnClickListener listner)
    {
        // Cancelling the dialog only restores full screen; the OK button runs the listener the
        // caller passes in.
        DialogInterface.OnCancelListener    cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setFullscreen();
            }
        };
        new AlertDialog.Builder(this)
                .setTitle("フォト投稿アプリ")
                .setMessage(message)
                .setOnCancelListener(cancelListener)
                .setPositiveButton("OK",listner)
                .show();
    }
    private void    addPostMediaData(String path, boolean isMovie) {
        // The photo or movie type follows isMovie, and the path is stored as a file Uri.
        PostMediaData   mediaData = new PostMediaData();
        if( isMovie == false )    {
            mediaData.mediaType = PostMediaData.Photo;
        }else                   {
            mediaData.mediaType = PostMediaData.Movie;
        }
        mediaData.uri = Uri.fromFile( new File( path ) );
        CapturedPostMediaDataManager.shared().addPostMediaData( mediaData );

    }
    private void    displayAlertForPost(DialogInterface.OnClickListener positive,
                                        DialogInterface.OnClickListener negative,
                                        DialogInterface.OnCancelListener cancelListner )
    {
        // Yes, no and cancel each run the listener the caller passes in; askGotoPost supplies all
        // three.
        new AlertDialog.Builder(this)
                .setTitle("フォト投稿アプリ")
                .setMessage("端末に映像を保存しました。\nこのまま投稿しますか？")
                .setPositiveButton("はい",positive)
                .setNegativeButton("いいえ",negative)
                .setOnCancelListener(cancelListner)
                .show();
    }

    public String getOutputMediaFile(String suffix){
        File mediaStorageDir;
        // Uses the public DCIM directory when ExternalFolderInfo allows it, and otherwise the
        // app's own DCIM folder. Returns null if the folder is missing and cannot be created.
        if( ExternalFolderInfo.shared().canUseGetExternalStoragePublicDirectory() == false ) {
            mediaStorageDir     = ApplicationFolderManager.shared().getDCIMFolder(this);
        } else {
            mediaStorageDir     = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM);
        }
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        // The timestamp has one-second resolution, so two captures in the same second get the same
        // path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return mediaStorageDir.getPath() + File.separator + "SCOOPBOX_" + timeStamp + "." + suffix;
        //SCOOPBOX_20160411_221033.jpg
    }
    private String addPictureToGallery(String path, String suffix) {
        // With public storage, a media-scanner broadcast for the file is enough. Otherwise
        // MediaStoreUtility adds the entry and its result is returned.
        if( ExternalFolderInfo.shared().canUseGetExternalStoragePublicDirectory() == true ) {
            Intent intent = new Intent( android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
            File file = new File( path );
            Uri savedUri = Uri.fromFile(file);
            intent.setData(savedUri);
            sendBroadcast(intent);
            return path;
        } else {
            return MediaStoreUtility.addMediaStore( this , path , suffix , "" );
        }
    }
    /**
     * Does the same reset as showError and also clears isInTakePicture, so the shutter works again
     * after a failed photo.
     */
    public  void    showErrorForAfterTakePicture(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayAlert(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFullscreen();
                    }
                });
                showUIBarier(false);
                setFullscreen();
                isRecording = false;
                updateButtons();
                countUpTextView.reset();
                inhibitSleepMode(false);
                isInTakePicture = false;
            }
        });
    }
    public  void    showError(final String message) {
        // Puts the UI back to idle after an error: it clears the recording state, rebuilds the
        // buttons, resets the timer and lets the screen sleep.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayAlert(message,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFullscreen();
                    }
                });
                showUIBarier(false);
                setFullscreen();
                isRecording = false;
                updateButtons();
                countUpTextView.reset();
                inhibitSleepMode(false);
            }
        });
    }
    public void     onNotifyFatalError( final String message ) {
        // Only OK closes the activity; cancelling the dialog through displayAlert's cancel
        // listener just restores full screen and leaves the activity open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayAlert(message,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFullscreen();
                        finish();
                    }
                });
            }
        });
    }
    private void    updateTouchEventViewRect() {
        // Does nothing until the overlay exists. The overlay's width is the panel's left x, so it
        // covers everything left of the controls at full screen height. Example: a panel at x =
        // 2062 gives a 2062-wide overlay.
        if( touchEventView == null ) return;
        Point    point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        AbsoluteLayout base = (AbsoluteLayout)findViewById(R.id.camera_control_base_view);
        IRect baseRect = AbsoluteLayoutUtil.getRect(base);
        touchEventView.setLayoutParams( new FrameLayout.LayoutParams( baseRect.x  , point.y ) );
    }
    private void reboot() {
        // Asks ReBooter to restart into the main activity that ScoopBoxApplication holds.
        ReBooter    reBooter = new ReBooter();
        reBooter.reBoot( this , ScoopBoxApplication.shared().getMainActivity() );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向きに変化した
        } else {
            //縦向きに変化した
        }
    }
}
