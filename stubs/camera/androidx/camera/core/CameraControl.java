/* Stand-in for CameraX (camera device and API), not the real library: only the members the app calls. */
package androidx.camera.core;

/** The controls of the stand-in camera device; each call changes its state at once. */
public class CameraControl {
    private final CameraInfo info;
    public boolean torch;
    public FocusMeteringAction lastFocus;

    public CameraControl(CameraInfo info) {
        this.info = info;
    }

    public void enableTorch(boolean torch) {
        this.torch = torch;
    }

    public void setZoomRatio(float ratio) {
        info.setZoomRatio(ratio);
    }

    public void startFocusAndMetering(FocusMeteringAction action) {
        lastFocus = action;
    }
}
