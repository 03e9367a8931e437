/*
 * Shows a game manual whose pages are stored inside a cached zip archive, rendering each page's
 * HTML in a web view. onCreate opens the archive and loads page "000"; links are then routed
 * through ManualWebViewClient back to loadPage, which reads the named entry and unscrambles it.
 * When the archive is invalid or will not open, dialog 0 is shown instead, and its OK button or
 * the Back key finishes the activity. The activity also exposes itself to page scripts under the
 * name Android, and when two displays are reported it limits the web view to the first display's
 * height.
 */
package com.draratro.android.psone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixletec.util.ZpakCache;
import com.ralverio.NPMI00011_00.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManualActivity extends Activity
{

    /**
     * Package-private so ManualWebViewClient can load fetched pages into it directly.
     */
    WebView webView;

    private Activity hostActivity;

    private String manualPath = null;

    private ZipFile manualZip = null;

    private AudioManager audioManager = null;

    /**
     * Called by both dialog listeners; removeDialog drops the cached dialog so it would be rebuilt
     * if shown again.
     */
    final void closeActivity( int id )
    {
        removeDialog( id );
        finish();
    }

    /**
     * Returns the decoded HTML of entry manual/<filename>. Any failure, including an absent entry
     * whose null return makes getSize throw, is printed and yields null.
     */
    final String loadPage( String filename )
    {
        String string = null;
        try {

            ZipEntry entry = manualZip.getEntry( "manual/" + filename );
            // The size comes from the zip entry and is -1 when unknown; the char array allocation
            // then throws, and the method returns null.
            int size = (int) entry.getSize();
            InputStream in = manualZip.getInputStream( entry );
            // US-ASCII decodes each byte to exactly one char, so the entry's byte size is also the
            // char count.
            BufferedReader reader = new BufferedReader( new InputStreamReader( in, "US-ASCII" ) );
            char buffer[] = new char[size];
            reader.read( buffer, 0, size );
            reader.close();
            in.close();

            // Each stored character is scrambled; rotate its bits back into 7-bit ASCII
            for( int i = 0; i < size; i++ )
            {
                final char c = buffer[i];
                // The mask keeps only the low seven bits, so every decoded char falls in 0 to 127.
                buffer[i] = (char)( ( ( c << 3 ) | ( c >> 4 ) ) & 127 );
            }

            string = new String( buffer );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return string;
    }

    private void showManual()
    {
        webView.clearHistory();
        webView.clearCache( false );
        // Page 000 is the first page shown; later pages are loaded through ManualWebViewClient.
        webView.loadDataWithBaseURL( null, loadPage( "000" ), "text/html", "utf-8", null );
    }

    public void javaScriptLog( String message )
    {
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        hostActivity = this;

        audioManager = (AudioManager)getSystemService( AUDIO_SERVICE );

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.manualview );

        webView = (WebView)findViewById( R.id.manualView );
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled( true );
        webSettings.setBuiltInZoomControls( true );
        webSettings.setUseWideViewPort( true );
        webSettings.setDomStorageEnabled( true );

        webView.setFocusable( true );
        webView.setFocusableInTouchMode( true );
        webView.requestFocus();
        // Exposes this activity's public methods, such as playFocusSFX, to page scripts as the
        // object named Android.
        webView.addJavascriptInterface( this, "Android" );
        webView.setWebViewClient( new ManualWebViewClient( this ) );

        manualPath = ZpakCache.buildCachePath( getString( R.string.content_url ), getPackageName() );
        // Either an invalid cache check here or a failure to open the zip below replaces the
        // manual with dialog 0.
        if( ZpakCache.isZpakValid( manualPath ) )
        {
            // マニュアルを開く
            try
            {
                manualZip = new ZipFile( ZpakCache.toLocalPath( manualPath ) );
            }
            catch( Exception e )
            {
                e.printStackTrace();
                showDialog( 0 );
                // Return so showManual is not reached without an open archive.
                return;
            }

            showManual();
        }
        else
        {
            showDialog( 0 );
        }
    }

    @Override
    protected Dialog onCreateDialog( int id )
    {
        Dialog result = null;

        AlertDialog.Builder builder = null;

        switch( id )
        {
        // Dialog 0 is the only one built; any other id yields null.
        case 0:
            builder = new AlertDialog.Builder( this );
            builder.setMessage( R.string.game_manual_found_error );
            builder.setPositiveButton( R.string.string_dialog_ok, new DialogCloseListener( this, id ) );
            builder.setOnKeyListener( new DialogKeyListener( this, id ) );
            result = builder.create();
            break;
        default:
            break;
        }

        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // manualZip is still null when the archive was invalid or failed to open.
        if( manualZip != null )
        {
            try
            {
                manualZip.close();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        // Any failure in the reflection-based helper is swallowed, so a focus change leaves the
        // layout untouched instead of crashing the activity.
        try
        {
            final DualScreenHelper helper = DualScreenHelper.getInstance( this );
            final int size = helper.getDisplayCount();
            if( size == 2 )
            {
                final int h = helper.getDisplayHeight();

                final WebView view = (WebView)findViewById( R.id.manualView );
                // Full width, with the height set to the first display's pixel height, so on a
                // two-display device the view is confined to that height.
                view.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, h ) );
            }
        }
        catch( Exception e )
        {
        }
    }

    public void playFocusSFX()
    {
        // Public so page scripts can reach it through the Android interface; it plays the system
        // focus-move sound.
        if( audioManager != null )
        {
            audioManager.playSoundEffect( AudioManager.FX_FOCUS_NAVIGATION_RIGHT );
        }
    }
}
