/*
 * Intercepts every link the manual page follows and, instead of letting the web view navigate,
 * loads the page of that name from the activity's zip.
 */
package com.draratro.android.psone;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ManualWebViewClient extends WebViewClient
{
    private ManualActivity activity;

    ManualWebViewClient( final ManualActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onPageFinished( WebView view, String url )
    {
        super.onPageFinished( view, url );
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, final String url )
    {
        final String data = activity.loadPage( url );

        if( data != null )
        {
            activity.webView.loadDataWithBaseURL( null, data, "text/html", "utf-8", null );
        }

        // Always true, so the web view never navigates on its own; when a page cannot be read, the
        // current page stays on screen.
        return true;
    }
};
