/* Stand-in for CameraX (camera device and API), not the real library: only the members the app calls. */
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.UseCase;
import androidx.camera.core.VideoCapture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** Binds use cases to the device's back camera, as the system's CameraManager describes it. */
public class ProcessCameraProvider {
    private final Context context;
    private final ArrayList<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Each call makes a new, already finished provider, unlike CameraX's single provider per
        // process.
        final ProcessCameraProvider provider = new ProcessCameraProvider(context);
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return provider;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return provider;
            }
        };
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            setBound(useCase, false);
        }
        bound.clear();
    }

    /**
     * Owner and selector are ignored: nothing follows the owner's lifecycle, and zoom comes from
     * the back lens only, unlike CameraX.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        float maxZoom = 1.0f;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                Float zoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                // With no back camera, binding still succeeds at 1.0 maximum zoom, where CameraX
                // throws IllegalArgumentException.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK && zoom != null) {
                    maxZoom = zoom;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("No available camera can be found", e);
        }
        for (UseCase useCase : useCases) {
            setBound(useCase, true);
            bound.add(useCase);
        }
        final CameraInfo info = new CameraInfo(maxZoom);
        final CameraControl control = new CameraControl(info);
        return new Camera() {
            @Override
            public CameraControl getCameraControl() {
                return control;
            }

            @Override
            public CameraInfo getCameraInfo() {
                return info;
            }
        };
    }

    private static void setBound(UseCase useCase, boolean isBound) {
        if (useCase instanceof ImageCapture) {
            ((ImageCapture) useCase).bound = isBound;
        } else if (useCase instanceof VideoCapture) {
            ((VideoCapture) useCase).bound = isBound;
        }
    }
}
