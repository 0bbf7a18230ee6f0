/*
 * Stand-in for the TV device's configuration: a TV has no touch screen, so its
 * config_defaultInTouchMode is false (Robolectric's framework resources are a phone's, where it is
 * true). Views asked for focus in onCreate, before their window is attached, then take it, as on the
 * device.
 */
package prinedor.tv.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class TvResources extends ShadowResources {
    @org.robolectric.annotation.RealObject
    private Resources realResources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (id == com.android.internal.R.bool.config_defaultInTouchMode)
            return false;
        return reflector(ResourcesReflector.class, realResources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
