/*
 * Shows a full-screen gate with terms text and an unlock-code field until the static unlocked flag
 * is true, then hides itself with GONE. When locked, init inflates slider_view, renders the tandc
 * string as HTML and makes termsKey a digest of that text; once a fixed UTC deadline has passed it
 * shows the update notice and hides the unlock UI, otherwise it wires the unlock button and tries
 * a key saved in the cache directory. submitUnlockCode turns the typed code into a key, and
 * checkUnlockCode compares it with an expected key derived from termsKey and the device's Android
 * ID; on a match the view unlocks and the key is saved so loadCache can unlock later instances.
 * Because the flags are static, every instance in the process shares them.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import unnamed.Checksum;
import unnamed.Logger;
import unnamed.StringUtil;

public class SwSliderView extends FrameLayout
{
  private static Logger log = new Logger( SwSliderView.class );

  private static boolean betaExpired = false;
  /**
   * Static, so a successful unlock in one instance also makes views created later in the same
   * process skip the gate entirely.
   */
  private static boolean unlocked = true;
  /**
   * When true, loadCache replaces whatever key was stored with -1 before checking it, so a cached
   * unlock is ignored and the code must be entered again.
   */
  private static boolean cacheDisabled =
      false;

  private LinearLayout betaUnlockLayout;
  private EditText betaUnlockCodeField;
  private Button betaUnlockButton;
  private TextView betaUpdateNotice;

  private String termsText;
  /**
   * Digest of the exact terms text; it feeds both the expected key and the submitted key, so
   * changing the tandc string makes previously cached keys stop matching.
   */
  private String termsKey;


  public SwSliderView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );

    init( context );
  }

  public SwSliderView( Context context, AttributeSet attrs )
  {
    super( context, attrs );

    init( context );
  }

  public SwSliderView( Context context )
  {
    super( context );

    init( context );
  }

  private void init( Context context )
  {
    SwApplication.initEditMode( this );
    // In the layout editor the gate is forced open, so the preview never inflates the slider
    // layout or touches the cache file.
    if ( isInEditMode() )
    {
      unlocked = true;
    }
    if ( unlocked )
      updateVisibility();
    else
    {
      termsText = StringUtil.getString(R.string.tandc);
      termsKey = Checksum.digestString( termsText );

      LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate( R.layout.slider_view,this );
      ((TextView)findViewById( R.id.TandC )).setText( Html.fromHtml( termsText ) );
      setClickable( true ); // forces clicks consumed for slider passthrough

      betaUnlockLayout = (LinearLayout) findViewById( R.id.betaUnlockUI );
      betaUnlockCodeField = (EditText) findViewById( R.id.betaUnlockCode );
      betaUnlockButton = (Button) findViewById( R.id.betaUnlockButton );
      betaUpdateNotice = (TextView) findViewById( R.id.betaUpdateNotice );

      // Beta logins expire at a fixed UTC time.
      long end = Date.UTC( 113, Calendar.JANUARY, 15, 8, 0, 0 );
      long now = new Date().getTime();
      // Milliseconds to whole seconds, truncated toward zero: end - now = -500 gives remain 0, so
      // the view is not treated as expired until at least a full second after the deadline.
      long remain = ( end - now ) / 1000L;
      if ( remain < 0L )
      {
        betaExpired = true;
        betaUpdateNotice.setVisibility( VISIBLE );
        betaUnlockLayout.setVisibility( GONE );
      }
      else
      {
        betaUnlockButton.setOnClickListener( new SliderButtonClickListener( this ) );
        // The views above must be found before this call, because a successful cached check runs
        // hideKeyboard, which reads betaUnlockCodeField's window token.
        loadCache();
      }
    }
  }

  private final String getKeyFileName()
  {
    // The cache file's name is kept as an encoded byte array and decoded at each call.
    return Checksum.decodeString( new byte[]{ -24, 51, 3, 15, -19, 10, -6, 20 } );
  }

  private File getCacheFile()
  {
    File cacheDir = SwApplication.getContext().getCacheDir();
    return new File( cacheDir, getKeyFileName() );
  }

  /**
   * Reads one long from the cache file; a missing or too-short file throws, the exception is
   * swallowed, and the view simply stays locked.
   */
  private void loadCache()
  {
    try
    {
      File cacheFile = getCacheFile();
      DataInputStream istream = new DataInputStream (new FileInputStream (cacheFile));
      long key = istream.readLong();
      if ( cacheDisabled )
        key = -1L;
      istream.close();
      checkUnlockCode( key );
    } catch (Exception ex)
    {
    }
  }

  /**
   * Overwrites the cache file with the 8-byte key; any failure is ignored, in which case the
   * unlock lasts only while the static flag survives in this process.
   */
  private void saveCache( long key )
  {
    try
    {
      File cacheFile = getCacheFile();
      DataOutputStream ostream = new DataOutputStream (new FileOutputStream (cacheFile));
      ostream.writeLong( key );
      ostream.close();
    } catch (Exception ex)
    {
    }
  }

  private String getAndroidID()
  {
    Context context = SwApplication.getContext();
    return Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
  }

  /**
   * Trimming means surrounding spaces in the typed code don't change the key. The code is hashed
   * to a long, whose decimal text is joined with "|" to termsKey and the Android ID and hashed
   * again, so the same code yields different keys on other devices or with other terms text.
   */
  final void submitUnlockCode()
  {
    String code = betaUnlockCodeField.getText().toString().trim();
    long master = Checksum.hashStringToLong( code );
    long slave = Checksum.hashStringToLong( Long.toString( master ) + "|" + termsKey + "|" + getAndroidID() );
    if ( checkUnlockCode( slave ) )
      saveCache( slave );
  }

  /**
   * Builds the expected key exactly as submitUnlockCode does, but with a fixed long in place of
   * the hashed code, so the typed-code path and the cached-key path are checked against one value.
   * Returns true only on an exact match, after unlocking and hiding the view.
   */
  private boolean checkUnlockCode( long key )
  {
    final long HASH_CHEAT = 4507831543111926313L;
    long check = Checksum.hashStringToLong( Long.toString( HASH_CHEAT ) + "|" + termsKey + "|" + getAndroidID() );
    if ( key == check )
    {
      unlocked = true;
      hideKeyboard();
      updateVisibility();
      return true;
    }
    else
      return false;
  }

  private void hideKeyboard()
  {
    InputMethodManager imm = (InputMethodManager) SwApplication.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
    imm.hideSoftInputFromWindow( betaUnlockCodeField.getWindowToken(), 0 );
  }


  private void updateVisibility()
  {
    // GONE rather than INVISIBLE so the unlocked gate also stops taking layout space.
    setVisibility( unlocked ? GONE : VISIBLE );
  }

}
