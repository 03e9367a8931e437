/*
 * Reports how many displays the device has and what height to use, either through a multi-display
 * info class loaded by reflection from an optional system framework jar, or from the single
 * default display when that class or any of its methods cannot be found. The constructor looks up
 * the class and its methods once, then fetches the class's shared instance; each getter takes the
 * reflected path only when that lookup succeeded. One lazily created instance serves the whole
 * process, so the context passed on the first call decides the class loader and display for every
 * later caller.
 */
package com.draratro.android.psone;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DualScreenHelper 
{
    // シングルトンインスタンス
    private static DualScreenHelper sharedInstance = null;
    /**
     * True only when every reflected method was found; it fixes, for the object's whole life,
     * whether getters use the reflected class or the default display.
     */
    private final boolean dualScreen;
    private final Display display;

    // リフレクション用メソッド、オブジェクト
    private Object multiDisplayInfo = null;
    private Method getInstanceMethod = null;
    private Method getCountMethod    = null;
    private Method getWidthMethod    = null;
    private Method getHeightMethod   = null;
    private Method getOffsetXMethod  = null;
    private Method getOffsetYMethod  = null;
    private Method getOffsetMethod   = null;
    private Method getMetricsMethod  = null;

    public static DualScreenHelper getInstance( Context context )
    {
        // Later calls return the stored instance and ignore the context they pass.
        DualScreenHelper instance = sharedInstance;
                
        if( instance == null )
        {
            instance = new DualScreenHelper( context );
            sharedInstance = instance;
        }
        
        return instance;
    }

    private DualScreenHelper( Context context )
    {
        dualScreen = initReflection( context );
        if( dualScreen )
        {
            try
            {
                // getInstance is static, so it is invoked with a null receiver; the object it
                // returns is the receiver for every later reflected call.
                multiDisplayInfo = getInstanceMethod.invoke( null );
            }
            catch (IllegalArgumentException e)
            {
                throw e;
            }
            catch( IllegalAccessException e )
            {
                throw new RuntimeException( "failed to invoke method." );
            }
            catch( InvocationTargetException e )
            {
                throw new RuntimeException( "failed to invoke method." );
            }
        }

        final WindowManager manager = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
        display = manager.getDefaultDisplay();
    }

    private boolean initReflection( Context context )
    {
        boolean result;
        
        // With the app's class loader as parent, ordinary delegation asks that loader before the
        // jar; the null argument gives no native library path.
        final PathClassLoader cl = new PathClassLoader( "/system/framework/to.dualscreen.jar", null, context.getClassLoader() );
        try
        {
            Class<?> multiDisplayInfo = cl.loadClass( "to.dualscreen.util.MultiDisplayInfo" );
            this.getInstanceMethod = multiDisplayInfo.getMethod( "getInstance" );
            this.getCountMethod    = multiDisplayInfo.getMethod( "getCount" );
            this.getWidthMethod    = multiDisplayInfo.getMethod( "getWidth",   int.class );
            this.getHeightMethod   = multiDisplayInfo.getMethod( "getHeight",  int.class );
            this.getOffsetXMethod  = multiDisplayInfo.getMethod( "getOffsetX", int.class );
            this.getOffsetYMethod  = multiDisplayInfo.getMethod( "getOffsetY", int.class );
            this.getOffsetMethod   = multiDisplayInfo.getMethod( "getOffset",  int.class );
            // Only getCount and getHeight are invoked by this class, yet every lookup must
            // succeed, because any single missing method makes the whole result false.
            this.getMetricsMethod  = multiDisplayInfo.getMethod( "getMetrics", int.class, DisplayMetrics.class );
            result = true;
        }
        catch( ClassNotFoundException e )
        {
            e.printStackTrace();
            // A missing jar or class is not treated as an error: it selects the single-display
            // fallback.
            result = false;
        }
        catch( NoSuchMethodException e )
        {
            // to.dualscreen.jar にメソッドがなかった場合はここにくる
            e.printStackTrace();
            result = false;
        }
        catch( SecurityException e )
        {
            throw e;
        }
        catch( IllegalArgumentException e )
        {
            throw e;
        }
        
        return result;
    }

    /**
     * ディスプレイ数取得
     */
    public final int getDisplayCount()
    {
        final int result;
        
        if( !dualScreen )
        {
            // Without the reflected class the device is taken to have exactly one display.
            result = 1;
        }
        else
        {
            try
            {
                // Unboxing throws if the reflected method returns null or something other than an
                // Integer.
                result = (Integer)getCountMethod.invoke( multiDisplayInfo );
            }
            catch( IllegalArgumentException e )
            {
                throw e;
            }
            catch( IllegalAccessException e )
            {
                throw new RuntimeException( "failed to invoke method." );
            }
            catch( InvocationTargetException e )
            {
                throw new RuntimeException( "failed to invoke method." );
            }
        }
        
        return result;
    }

    /**
     * ディスプレイの高さ取得
     */
    public final int getDisplayHeight()
    {
        final int result;
        
        if( !dualScreen )
        {
            // Falls back to the default display's full height in pixels.
            result = display.getHeight();
        }
        else
        {
            try
            {
                // Index 0 asks for the first display's height, which ManualActivity applies to the
                // web view when two displays are reported.
                result = (Integer)getHeightMethod.invoke( multiDisplayInfo, 0 );
            }
            catch( IllegalArgumentException e )
            {
                throw e;
            }
            catch( IllegalAccessException e )
            {
                throw new RuntimeException( "failed to invoke method." );
            }
            catch( InvocationTargetException e )
            {
                throw new RuntimeException( "failed to invoke method." );
            }
        }
        
        return result;
    }
}
