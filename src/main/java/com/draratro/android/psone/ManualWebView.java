/*
 * Web view for the manual pages that turns directional-pad and Enter keys into calls to script
 * functions in the page, so the manual can be driven without touch. Left, up, right and down call
 * tabButton with 0, 1, 2 and 3, while centre and Enter call clickButton. Both the press and the
 * release of these six keys are consumed, and other keys return false. Over-scroll effects are
 * switched off in every constructor.
 */
package com.draratro.android.psone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public class ManualWebView extends WebView
{
    public ManualWebView( Context context)
    {
        super( context );
        setOverScrollMode( View.OVER_SCROLL_NEVER );
    }

    public ManualWebView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setOverScrollMode( View.OVER_SCROLL_NEVER );
    }

    public ManualWebView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        setOverScrollMode( View.OVER_SCROLL_NEVER );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Starting at true means each listed key is reported as handled, so the default web view
        // focus movement does not also act on it.
        boolean result = true;

        if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT )
        {
            loadUrl( "javascript:tabButton(0);" );
        }
        else if( keyCode == KeyEvent.KEYCODE_DPAD_UP )
        {
            loadUrl( "javascript:tabButton(1);" );
        }
        else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
        {
            loadUrl( "javascript:tabButton(2);" );
        }
        else if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN )
        {
            loadUrl( "javascript:tabButton(3);" );
        }
        else if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER )
        {
            loadUrl( "javascript:clickButton();" );
        }
        else
        {
            result = false;
        }

        return result;
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
        // Release events of the same six keys are consumed as well, matching onKeyDown, so neither
        // half of such a keystroke reaches default handling.
        return ( ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT )
              || ( keyCode == KeyEvent.KEYCODE_DPAD_UP )
              || ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
              || ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN )
              || ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER )
              || ( keyCode == KeyEvent.KEYCODE_ENTER ) );
    }

    @Override
    protected void onOverScrolled( int scrollX, int scrollY, boolean clampedX, boolean clampedY )
    {
        super.scrollTo( scrollX, scrollY );
        super.onOverScrolled( scrollX, scrollY, clampedX, clampedY );
    }
}
