package jp.or.evnedor.scoopbox.services;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: a spinner selects as a device's does. Robolectric's own shadow reports every
 * setSelection at once with no item view; a device reports it at the next layout, with the view.
 */
@Implements(AbsSpinner.class)
public class DeviceAbsSpinner extends ShadowAdapterView {
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
    }

    @Implementation
    protected void setSelection(int position, boolean animate) {
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position, animate);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);

        @Direct
        void setSelection(int position, boolean animate);
    }
}
