/* Stand-in for CameraX (camera device and API), not the real library: only the members the app calls. */
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class CameraInfo {
    private final float maxZoom;
    private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>();

    public CameraInfo(float maxZoom) {
        this.maxZoom = maxZoom;
        zoomState.setValue(new ZoomState(1.0f, maxZoom));
    }

    void setZoomRatio(float ratio) {
        zoomState.setValue(new ZoomState(Math.max(1.0f, Math.min(ratio, maxZoom)), maxZoom));
    }

    public LiveData<ZoomState> getZoomState() {
        return zoomState;
    }
}
