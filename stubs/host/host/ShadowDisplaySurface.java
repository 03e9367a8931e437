package host;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurface;

/**
 * The display's stand-in for a SurfaceView's Surface: its canvas is the holder's (see
 * ShadowDisplaySurfaceView). Other surfaces behave as Robolectric's.
 */
@Implements(Surface.class)
public class ShadowDisplaySurface extends ShadowSurface {

    ShadowDisplaySurfaceView.Holder holder = null;

    @Override
    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        return holder != null ? holder.lockCanvas(dirty) : super.lockCanvas(dirty);
    }

    @Override
    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        if (holder != null) {
            holder.unlockCanvasAndPost(canvas);
        } else {
            super.unlockCanvasAndPost(canvas);
        }
    }

    /** Releases the canvas without posting, as the display of the app's era did. */
    @Implementation
    protected void unlockCanvas(Canvas canvas) {
        if (holder != null) {
            holder.unlockCanvas(canvas);
        }
    }
}
