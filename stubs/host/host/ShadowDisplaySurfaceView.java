/*
 * Replaces a SurfaceView's holder with one whose callbacks follow the view's attach, detach and
 * layout events, with a fixed size overriding the layout's. Each locked canvas draws on a fresh
 * bitmap, and posting copies it into the one static screen image that tests read.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

/**
 * The display's stand-in (the device's compositor): a SurfaceView's holder that has a Surface.
 * lockCanvas gives a Canvas over a bitmap of the holder's size, unlockCanvasAndPost puts the frame
 * on the screen (screen()). The holder reports surfaceCreated and surfaceChanged once its view is
 * attached and laid out, surfaceChanged again when its size or format changes, and
 * surfaceDestroyed when its view is detached.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowView {

    private static Bitmap screen = null;

    @RealObject
    private SurfaceView view;
    private Holder holder = null;

    /** The pixels of the last frame posted to the screen, or null. */
    public static synchronized Bitmap screen() {
        return screen;
    }

    static synchronized void post(Bitmap frame) {
        screen = frame.copy(frame.getConfig(), false);
    }

    @Implementation
    protected void onAttachedToWindow() {
        // the compositor's part of attaching is done by the holder's listeners
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            holder = new Holder(view);
        }
        return holder;
    }

    /** The holder of one SurfaceView, with its Surface. */
    static final class Holder implements SurfaceHolder, View.OnAttachStateChangeListener, View.OnLayoutChangeListener {
        private final SurfaceView view;
        private final Surface surface = new Surface();
        private final List<Callback> callbacks = new ArrayList<>();
        private int format = PixelFormat.OPAQUE;
        private int fixedWidth = -1;
        private int fixedHeight = -1;
        private boolean created = false;
        private int reportedWidth = -1;
        private int reportedHeight = -1;
        private Bitmap buffer = null;

        Holder(SurfaceView view) {
            this.view = view;
            ((ShadowDisplaySurface) Shadow.extract(surface)).holder = this;
            view.addOnAttachStateChangeListener(this);
            view.addOnLayoutChangeListener(this);
        }

        private int width() {
            return fixedWidth >= 0 ? fixedWidth : view.getWidth();
        }

        private int height() {
            return fixedHeight >= 0 ? fixedHeight : view.getHeight();
        }

        private void update() {
            if (!view.isAttachedToWindow() || width() <= 0 || height() <= 0) {
                return;
            }
            List<Callback> listeners = new ArrayList<>(callbacks);
            if (!created) {
                created = true;
                for (Callback callback : listeners) {
                    callback.surfaceCreated(this);
                }
            }
            reportedWidth = width();
            reportedHeight = height();
            for (Callback callback : listeners) {
                callback.surfaceChanged(this, format, reportedWidth, reportedHeight);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            update();
        }

        /**
         * Only detaching destroys the surface here, since visibility changes are not watched,
         * whereas a real SurfaceView also destroys its surface when it stops being visible.
         */
        @Override
        public void onViewDetachedFromWindow(View v) {
            if (created) {
                created = false;
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.surfaceDestroyed(this);
                }
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
            if (!created || width() != reportedWidth || height() != reportedHeight) {
                update();
            }
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * Always false here, whereas a real holder answers true while its surfaceCreated and
         * surfaceChanged callbacks run.
         */
        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
            if (width != fixedWidth || height != fixedHeight) {
                fixedWidth = width;
                fixedHeight = height;
                if (created) {
                    update();
                }
            }
        }

        @Override
        public void setSizeFromLayout() {
            fixedWidth = -1;
            fixedHeight = -1;
        }

        @Override
        public void setFormat(int format) {
            if (format != this.format) {
                this.format = format;
                if (created) {
                    update();
                }
            }
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            view.setKeepScreenOn(screenOn);
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            if (!created || buffer != null) {
                return null;
            }
            buffer = Bitmap.createBitmap(width(), height(),
                    format == PixelFormat.RGB_565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
            return new Canvas(buffer);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            if (buffer != null) {
                post(buffer);
                buffer = null;
            }
        }

        synchronized void unlockCanvas(Canvas canvas) {
            buffer = null;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, Math.max(width(), 0), Math.max(height(), 0));
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
