package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ZPlatformCamPreviewSurfaceManager implements ZActivityUIRunnable.ZActivityUIRunner {

    protected static String tag = "Z-System CamPreviewManager";

    /**
     * Overlay display type, stored in the low 4 bits of the display flags.
     */    
    public static enum ZPVCameraOverlayDisplayType {
        ZPVCameraOverlayDisplay_OFF ,
        ZPVCameraOverlayDisplay_FIT_IMAGE,
        ZPVCameraOverlayDisplay_FIT_WINDOW,
        ZPVCameraOverlayDisplay_FIT_FULLSCREEN,
        ZPVCameraOverlayDisplay_UNKNOWN
    }
    
    /*
     * Tasks to be run on the UI thread.
     */
    public enum ZPVCameraUIRunTo {
        /**
         * The pending-task state is read by the do methods to refuse or drop overlapping requests.
         */
        ZPVCameraUIRun_IDLE, 
	    ZPVCameraUIRun_RESUME,
	    ZPVCameraUIRun_STOP,
	    ZPVCameraUIRun_SETGEOMETRY,
        ZPVCameraUIRun_UNKNOWN
    }
    
    // Surface manager will keep reference to the activity it was created for.
    private Activity activity = null;
    
    // Callback function to be used in platform surface Created, Destroyed and Changed
    private ZPlatformCamPreviewCallback callback = null;
    private CamPreviewSurfaceView camPreviewSurfaceView = null;
    private BackViewControl backViewControl = null;
    private boolean initialized = false;
    
    /*
     * Initial capture width and height
     */
    private int initWidth = 0;
    private int initHeight = 0;
    
    // Display geometry
    private int displayFlags = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int width = -1;
    private int height = -1;
    
    // Task pending on the UI thread
    private ZPVCameraUIRunTo uiRunState = ZPVCameraUIRunTo.ZPVCameraUIRun_IDLE;
    
    /**
     * Constructor.
     */
    public ZPlatformCamPreviewSurfaceManager(Activity act) {
        activity = act;
    }

    @Override
    public final void execute() {
        Log.w(tag, " *** OnUIRun *** Start run *** m_backViewControl = " + 
                backViewControl);
        // This runs on the UI thread and dispatches on uiRunState. IDLE and UNKNOWN do nothing.
        if (uiRunState == ZPVCameraUIRunTo.ZPVCameraUIRun_RESUME) {
            onResume();
        } else if (uiRunState == ZPVCameraUIRunTo.ZPVCameraUIRun_STOP) {
            onPause();
        } else if (uiRunState == ZPVCameraUIRunTo.ZPVCameraUIRun_SETGEOMETRY) {
            onGeometry();
        }

       // Resetting to IDLE lets doGeometry run again and lets init and doPause post another task.
       uiRunState = ZPVCameraUIRunTo.ZPVCameraUIRun_IDLE;

       Log.w(tag, " *** onResume *** After run *** ");
    }
    
    public void doGeometry(int newFlags,
            int newWidth,
            int newHeight,
            int newOffsetX,
            int newOffsetY) {
        // Geometry requested while another task is pending, or before the first onResume has
        // created the back view, is dropped and not replayed.
        if (uiRunState != ZPVCameraUIRunTo.ZPVCameraUIRun_IDLE || backViewControl == null) {
            return;
        }

        Log.w(tag, " *** doGeometry *** " + newFlags + " width = " + newWidth + 
                " height = " + newHeight + " x = " + newOffsetX + " y = " + newOffsetY);

        // Nothing to do if the geometry did not change
        if (newFlags == displayFlags && width == newWidth && height == newHeight
                && offsetX == newOffsetX && offsetY == newOffsetY) {
            return;
        }

        // The fields are written before posting so onGeometry reads the new values on the UI
        // thread.
        displayFlags = newFlags;
        width = newWidth;
        height = newHeight;
        offsetX = newOffsetX;
        offsetY = newOffsetY;

        uiRunState = ZPVCameraUIRunTo.ZPVCameraUIRun_SETGEOMETRY;

        // The lock is held while the runnable is posted and is released only inside
        // awaitUninterruptibly. This thread blocks until the condition is signalled, and
        // interrupts do not end the wait.
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        lock.lock();
        final ZActivityUIRunnable unirun = new ZActivityUIRunnable(this, 
                lock, condition);

        try {
            activity.runOnUiThread(unirun);
            condition.awaitUninterruptibly(); 
        } catch (Exception e) {
        	Log.i(tag, "ZPlatformCamPreviewSurfaceManager::doStop() : " + e.toString());
        } finally {
            lock.unlock();
        }
    }

    public void doPause() {
        // Only a pause that is still pending is filtered. Once execute has run, the state is IDLE
        // and a later doPause posts again.
        if (uiRunState == ZPVCameraUIRunTo.ZPVCameraUIRun_STOP) {
            return;
        }

        uiRunState = ZPVCameraUIRunTo.ZPVCameraUIRun_STOP;

        Log.w(tag, " *** Enter doPause *** ");

        // The caller blocks until the UI thread has run onPause, in the same way as doGeometry.
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        lock.lock();
        final ZActivityUIRunnable unirun = new ZActivityUIRunnable(this, 
                lock, condition);

        try {
            activity.runOnUiThread(unirun);
            condition.awaitUninterruptibly(); 
        } catch (Exception e) {
        	Log.i(tag, "ZPlatformCamPreviewSurfaceManager::doStop() : " + e.toString());
        } finally {
            lock.unlock();
        }
    }

    public void getDebugInfo() {
    }
    
    public void init(ZPlatformCamPreviewCallback cb,
            int initWidth, 
            int initHeight, 
            int newFlags,
            int newWidth,
            int newHeight,
            int newOffsetX,
            int newOffsetY) {
        callback = cb;
        this.initWidth = initWidth;
        this.initHeight = initHeight;
        // The geometry is stored even when the early return below skips posting, so a resume that
        // has not yet run picks it up.
        displayFlags = newFlags;
        width = newWidth;
        height = newHeight;
        offsetX = newOffsetX;
        offsetY = newOffsetY;

        Log.w(tag, " *** init *** Before run *** width = " + initWidth + 
                " height = " + initHeight);

        // Run onResume on the UI thread and wait for it, unless a resume is already pending.
        if (uiRunState == ZPVCameraUIRunTo.ZPVCameraUIRun_RESUME) {
            return;
        }
        
        uiRunState = ZPVCameraUIRunTo.ZPVCameraUIRun_RESUME;
        
        // The caller blocks until the UI thread has run onResume, in the same way as doGeometry.
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        lock.lock();
        final ZActivityUIRunnable unirun = new ZActivityUIRunnable(this, 
                lock, condition);

        try {
            activity.runOnUiThread(unirun);
            condition.awaitUninterruptibly(); 
        } catch (Exception e) {
        	Log.i(tag, "ZPlatformCamPreviewSurfaceManager::init() : " + e.toString());
        } finally {
            lock.unlock();
        }  
        // This is set only after the UI thread has run onResume. Until then, onPause does nothing.
        initialized = true;
    }
    
    public void onGeometry() {
        // Bail out if there is no surface
        if (backViewControl == null || camPreviewSurfaceView == null) {
            return;
        }
        
        /*
         * This causes the next surfaceChanged call to be skipped.
         */
        camPreviewSurfaceView.skipNextChange();
        
        // The skip flag is set before the padding changes, so the surfaceChanged caused by the new
        // layout is not forwarded to the callback.
        backViewControl.setGeometry(displayFlags, width, height, 
                offsetX, offsetY);
    }
    
    public void onPause() {
        Log.w(tag, " *** Enter onPause *** ");
        
        // If it wasn't open, don't close
        if (initialized == false) {
            return;
        }
        
        if (camPreviewSurfaceView != null) {
            backViewControl.removeBackView();
            // The surface view is dropped once the back view has left the hierarchy, and onResume
            // builds a new one.
            camPreviewSurfaceView = null;
            System.gc();
        }
    }

    public void onResume() {
        Log.w(tag, " *** Enter onResume *** ");
        
        if (backViewControl == null) {
            backViewControl = new BackViewControl(this, activity);
        } else {
            // The existing back view is taken out of the hierarchy, and its old preview surface
            // out of it, before addBackView inserts it again below with a new surface.
            backViewControl.removeBackView();
            backViewControl.removeAllViews();
            camPreviewSurfaceView = null;
            
            System.gc();
        }
        
        // These values are copied into the back view once here. Later geometry changes reach it
        // only through setGeometry.
        backViewControl.sourceWidth = initWidth;
        backViewControl.sourceHeight = initHeight;
        backViewControl.overlayType = displayFlags;
        backViewControl.cropWidth = width;
        backViewControl.cropHeight = height;
        backViewControl.defaultOffsetX = offsetX;
        backViewControl.defaultOffsetY = offsetY;
        backViewControl.setClipChildren(false);
        backViewControl.setClipToPadding(false);
        backViewControl.setMinimumHeight(1);
        backViewControl.setMinimumWidth(1);
        
        Log.w(tag, " *** onResume *** run *** before m_camSurface = " + 
                camPreviewSurfaceView + " width = " + initWidth + " height = " + 
                initHeight);
        
        camPreviewSurfaceView = new CamPreviewSurfaceView(this, activity, 
                callback);
        // This fixes the size reported to the callback to the capture size rather than the
        // laid-out size.
        camPreviewSurfaceView.setSurfaceSize(initWidth, initHeight);
        camPreviewSurfaceView.setMinimumHeight(1);
        camPreviewSurfaceView.setMinimumWidth(1);
        backViewControl.addView(camPreviewSurfaceView);

        Log.w(tag, " *** onResume *** run *** before AddBackView");
        
        // Insert the back view next to the activity's SurfaceView
        backViewControl.addBackView();
        camPreviewSurfaceView.invalidate();
    }

    /**
     * Layout inserted next to the activity's SurfaceView; it holds the 
     * preview surface and positions it through its padding.
     */
    static class BackViewControl extends FrameLayout {
        /**
         * The manager that owns this view.
         */
        private ZPlatformCamPreviewSurfaceManager owner;
    	
        BackViewControl(ZPlatformCamPreviewSurfaceManager owner, 
                Activity activity) {
            super(activity);
            this.owner = owner;
            this.activity = activity;
            decorView = (ViewGroup)activity.getWindow().getDecorView();
            // These are zero if the decor has not been laid out yet. locateSurfaceView refreshes
            // both before every add and remove.
            decorWidth = decorView.getWidth();
            decorHeight = decorView.getHeight();
        }

        /**
         * Recursively descend until we find an instance of 
         * <code>GLSurfaceView</code>, 
         * <code>SurfaceView</code>, or return <code>null</code>.
         * 
         * Side effects: if a SurfaceView is found, its index is stored in 
         * <code>surfaceIndex</code>.
         * 
         * @param group The <code>ViewGroup</code> whose children should be 
         * searched.
         * @return The found <code>SurfaceView</code>, <code>null</code>
         * otherwise.
         */
        private SurfaceView findSurfaceViewIn(ViewGroup group) {

            int i = 0;
            SurfaceView found = null;

            int count = group.getChildCount();

            Log.w(tag, " RetrieveSurfaceViewRecur id = " + 
                    group.getId() + " win visibility = " +
                    group.getWindowVisibility() + " width = " +
                    group.getWidth() + " height = " +
                    group.getHeight() + " has children  " + count);

            for (i=0; i < count; i++) {
                View child = group.getChildAt(i);
                // GLSurfaceView extends SurfaceView, so both branches record the same result.
                if (child instanceof GLSurfaceView) {
                    found = (GLSurfaceView)group.getChildAt(i);
                    // surfaceIndex is the index within the found view's own parent. It is written
                    // only at the level of the match, and every enclosing level breaks without
                    // overwriting it. The first match in depth-first order wins.
                    surfaceIndex = i;
                    break;
                } else if (child instanceof SurfaceView) {
                    // Store the SurfaceView we find and its index
                    found = (SurfaceView)group.getChildAt(i);
                    surfaceIndex = i;
                    break;
                } else if (child instanceof ViewGroup) {
                    // If the View we find is a ViewGroup, descend
                    found = findSurfaceViewIn((ViewGroup) child);
                    if (found != null) {
                        break;
                    }
                } else {
                    Log.w(tag, 
                    		" Unknown child View id = " + 
                    		child.getId() + " visibility = " +
                    		child.getVisibility() + " width = " +
                    		child.getWidth() + " height = " +
                    		child.getHeight() + " handler = " +
                    		child.getHandler().toString());
                }
            }

            return found;
        }

        /**
         * Attempt to locate a SurfaceView in the activity's view hierarchy.
         * 
         * @param act the application's <code>Activity</code>
         * @return whether or not a SurfaceView was found
         */
        private boolean locateSurfaceView(Activity act) {
            // Search for the SurfaceView 
            try { 
                // This also refreshes the decorWidth and decorHeight that applyGeometry uses.
                View decorView = act.getWindow().getDecorView(); 

                // Retrieve the size of the decor view 
                decorWidth = decorView.getWidth(); 
                decorHeight = decorView.getHeight(); 

                // recursively search for the SurfaceView 
                surfaceView = findSurfaceViewIn((ViewGroup)decorView); 

                if (surfaceView == null) { 
                    Log.w(tag, " *** No SurfaceView found in Activity's view hierarchy *** "); 
                } 
            } catch (Exception e) { 
                Log.e(tag, "Failed to search for SurfaceView"); 
                return false; 
            }

            return surfaceView != null;
        }

        private void applyGeometry() {
            // The display type is compared with enum ordinals, so the declaration order of
            // ZPVCameraOverlayDisplayType is the flag encoding: OFF 0, FIT_IMAGE 1, FIT_WINDOW 2,
            // FIT_FULLSCREEN 3. Any other value uses the decor size.
            final int displayType = (overlayType & 0xF);
            
            if (displayType == ZPVCameraOverlayDisplayType.
                    ZPVCameraOverlayDisplay_OFF.ordinal()) {
                Log.w(tag, 
                        " ApplyGeometry  setPadding Z_CAMERA_PREVIEW_DISPLAY_OFF ");
                // push the back view into the bottom-right corner
                paddingX = decorWidth - 20;
                // This leaves a 1x1 pixel content area, 20 pixels in from the right edge on the
                // bottom row. With a 1080x1920 decor the padding is 1060, 1919, 19, 0.
                setPadding(paddingX, decorHeight - 1, decorWidth - paddingX -1, 0); 
            } else {
                /*
                 * Display type not OFF; we have to alter the padding 
                 * for this control and position the surfaceView.
                 */
                int w = decorWidth;
                int h = decorHeight;

                if (displayType == ZPVCameraOverlayDisplayType.
                        ZPVCameraOverlayDisplay_FIT_WINDOW.ordinal()) {
                    w = cropWidth;
                    h = cropHeight;
                } else if (displayType == ZPVCameraOverlayDisplayType.
                        ZPVCameraOverlayDisplay_FIT_IMAGE.ordinal()) {
                    w = sourceWidth;
                    h = sourceHeight;
                } 

                /*
                 * Keep the source aspect ratio if bit 4 is set.
                 */
                if (((overlayType >> 4) & 0x1) != 0) {
                    // The dimension that is too long for the source ratio is cut down. A 640x480
                    // source in a 1080x1920 area gives h = 1080 / 1.333 = 810, and the width is
                    // unchanged.
                    float scale = (float)sourceWidth / sourceHeight;
                    float ratio = (float)w / h;
                    if (scale > ratio) {
                        h = (int)(w / scale);
                    } else if (scale < ratio) {
                        w = (int)(h * scale);
                    }
                }

                // Horizontal alignment uses bits 8-11 and vertical alignment bits 12-15. A value
                // of 1 is the start edge, 2 is the end edge, any other non-zero value centres, and
                // 0 falls back to the default offset.
                int hAlign = overlayType & 0xF00;
                int vAlign = overlayType & 0xF000;

                if (displayType == ZPVCameraOverlayDisplayType.
                        ZPVCameraOverlayDisplay_FIT_FULLSCREEN.ordinal()) {
                    // Full screen always centres on both axes, whatever alignment bits were
                    // passed.
                    hAlign = 0x300;
                    vAlign =  0x3000;
                }

                int surfEndX = decorWidth - w;
                if (hAlign == 0x100) {
                    // left edge
                    paddingX = 0;
                } else if (hAlign == 0x200) {
                    // right edge
                    paddingX = surfEndX;
                } else if (hAlign != 0) {
                    // center
                    if (decorWidth > w) {
                        // With decor width 1080 and w 640 this is 220. When the surface is as wide
                        // as the decor or wider, it starts at the left edge.
                        paddingX = surfEndX / 2;
                    } else {
                        paddingX = 0;
                    }
                } else {
                    // use defaults
                    paddingX = defaultOffsetX;
                }

                int surfEndY = decorHeight - h;
                if (vAlign == 0x1000) {
                    // top edge
                    paddingY = 0;
                } else if (vAlign == 0x2000) {
                    // bottom
                    paddingY = surfEndY;
                } else if (vAlign != 0) {
                    // center
                    if (decorHeight > h) {
                        // When the surface is as tall as the decor or taller, it starts at the top
                        // edge.
                        paddingY = surfEndY / 2;
                    } else {
                        paddingY = 0;
                    }
                } else {
                    // use defaults
                    paddingY = defaultOffsetY;
                }

                Log.w(tag, " ApplyGeometry  setPadding xp = " + paddingX + 
                        " yp = " + paddingY);

                // The right and bottom padding make the content area exactly w by h. For example,
                // a 1080x1920 decor with w 1080, h 810 and vertical centring gives padding 0, 555,
                // 0, 555.
                setPadding(paddingX, paddingY, decorWidth - paddingX -  w, decorHeight - paddingY - h);
            }
        }

        /**
         * Remove the <code>BackViewControl</code> from the <code>Activity</code>'s
         * view hierarchy.
         */
        public final void removeBackView() {
            locateSurfaceView(activity);
            if (surfaceView != null) {
                // Only the found SurfaceView's parent is searched, by identity, and only the first
                // match is removed.
                ViewGroup svParent = (ViewGroup)surfaceView.getParent();
                int childCount = svParent.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    if (svParent.getChildAt(i) == this) {
                        Log.w(tag, " *** before RemoveBackView  *** at " + i);
                        svParent.removeViewAt(i);
                        Log.w(tag, " *** after RemoveBackView *** at " + i);
                        break;
                    }
                }
            }
        }

        /**
         * Set the display geometry and apply it.
         * @param overlayDisplayType display type in the low 4 bits, plus 
         * aspect and alignment flags
         * @param width the width used by FIT_WINDOW
         * @param height the height used by FIT_WINDOW
         * @param xInWindow the x offset used when no horizontal alignment is set
         * @param yInWindow the y offset used when no vertical alignment is set
         */
        public final void setGeometry(int overlayDisplayType, 
                int width, 
                int height, 
                int xInWindow, 
                int yInWindow)
        {	
            Log.w(tag, " *** SetGeometry *** " + overlayDisplayType +      
                    " width = " + width + " height = " + height + 
                    " x = " + xInWindow + " y = " + yInWindow);

            this.overlayType = overlayDisplayType;
            cropWidth = width;
            cropHeight = height;
            defaultOffsetX = xInWindow;
            defaultOffsetY = yInWindow;
            applyGeometry();
        }

        /**
         * Add the <code>BackViewControl</code> to the <code>Activity</code>'s
         * view hierarchy.
         */
        public final boolean addBackView() {
            boolean operationSucceeded = false;
            locateSurfaceView(activity);
            if (surfaceView != null) {
                ViewGroup svParent = (ViewGroup)surfaceView.getParent();
                // Clipping is turned off on the parent and on this view so the preview surface is
                // not cut to this view's bounds or padding.
                svParent.setClipChildren(false);

                final FrameLayout.LayoutParams params = 
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                                 ViewGroup.LayoutParams.MATCH_PARENT);
                // The back view is inserted directly after the found SurfaceView, so it draws
                // above it. Later depth-first searches still reach that SurfaceView before the
                // preview surface held in this view.
                svParent.addView(this, surfaceIndex + 1, params);

                setClipChildren(false);
                setClipToPadding(false);
                // Geometry is applied after locateSurfaceView has refreshed the decor size.
                applyGeometry();

                operationSucceeded = true;

                Log.w(tag, " *** After adding BackView *** ");
            }
            
            return operationSucceeded;
        }

        /** 
         * The activity's SurfaceView next to which this view is inserted.
         */
        private SurfaceView surfaceView = null; 

        private Activity activity = null;
        private ViewGroup decorView = null;
        /**
         * Index of the found SurfaceView within its parent, stored when 
         * <code>locateSurfaceView</code> is called.
         */
        private int surfaceIndex = 0;

        /* Offsets used when no alignment is set */
        public int defaultOffsetX = 0;
        public int defaultOffsetY = 0;

        // Padding applied to this view
        private int paddingX = 0;
        private int paddingY = 0;
        public int sourceWidth = 0;
        public int sourceHeight = 0;
        private int decorWidth = 0;
        private int decorHeight = 0;
        public int overlayType = 0;

        private int reservedX = 0;
        private int reservedY = 0;
        // size used by FIT_WINDOW
        public int cropWidth = -1;
        public int cropHeight = -1;
    }
    
    static class CamPreviewSurfaceView extends SurfaceView implements
    SurfaceHolder.Callback {

    /**
     * The manager that owns this view.
     */
    private ZPlatformCamPreviewSurfaceManager owner = null;
    
    private ZPlatformCamPreviewCallback callback = null;
    
    /**
     * Create the preview surface and register for its holder's callbacks.
     * @param callback receives the surface's created, changed and destroyed events
     */
    CamPreviewSurfaceView(ZPlatformCamPreviewSurfaceManager owner,
            Context context, ZPlatformCamPreviewCallback callback) {
        super(context);
        this.owner = owner;
        
        // If a holder call throws, the remaining calls are skipped without notice. A failure
        // before addCallback leaves this view without surface events.
        try { 
            this.callback = callback;
            SurfaceHolder holder = getHolder();
            holder.setSizeFromLayout();
            holder.setFormat(PixelFormat.TRANSLUCENT);
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch(Exception e) {

        } 
    }
    
    /**
     * Make the next <code>surfaceChanged</code> call be skipped.  
     */
    public final void skipNextChange() {
        skipNextChange = true;
    }
    
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    private int surfaceFormat = -1;
    private boolean skipNextChange = false;

    /**
     * Set the size of the surface
     */
    public final void setSurfaceSize(int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
    }    
    
	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
    int height) {
        if (callback != null) { 
            // The flag is consumed only while a callback is set. With no callback, a pending skip
            // stays set for the next change.
            if (skipNextChange == true) {
                // Skip the surface change that follows a geometry update
                Log.w(tag, " *** surfaceChanged *** Skipped");
                skipNextChange = false;
            } else {            
                Log.w(tag, " *** surfaceChanged *** Before *** format = " + format +     
                        " width = " + width + " height = " + height);
                if (surfaceWidth < 0) {
                    surfaceWidth = width;
                    surfaceHeight = height;
                    surfaceFormat = format;
                }
                // The callback receives the stored size, which is the capture size given to
                // setSurfaceSize. The holder's own width, height and format are stored only when
                // no size was set beforehand.
                callback.surfaceChanged(holder, format, surfaceWidth, surfaceHeight);
            }
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
        
        Log.w(tag, " *** surfaceCreated *** After *** ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.w(tag, " *** surfaceDestroyed *** Before *** ");
        if (callback != null) {
            callback.surfaceDestroyed();
        }
    }

}
}
