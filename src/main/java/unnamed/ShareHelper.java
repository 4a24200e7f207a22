/*
 * Builds Android ACTION_SEND and ACTION_VIEW intents for feedback and bug emails, text and image
 * shares, Twitter posts and app store links. Each send path asks the PackageManager which
 * activities accept the intent and narrows or keeps their package names. It then hands them to
 * startTargetChooser, which opens one package directly, a chooser preloaded with one intent per
 * package, or a plain chooser. Packages matching the tweet or messaging prefixes get a shorter
 * override text with a one-line signature instead of the long body. Images reach targets as
 * MediaStore or file URIs, built from bitmaps or bundled assets copied into a temp directory, and
 * store links come from string resources chosen by the store PurchaseVerifier reports.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore.Images;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ShareHelper  
{

/**
 * FeedbackTask also logs through this logger from its background thread.
 */
static final Logger log = new Logger( ShareHelper.class);

private static boolean initialized = false;


public static String bodySignature( boolean amazonAppStore)
{
	// Puts the store link from getSignature into the long signature resource, which is appended to
	// full-length bodies.
	String reply = StringUtil.getStringInsertObject(R.string.body_signature_long_X, getSignature( amazonAppStore));
	return reply;
}

public static String signatureLine( boolean amazonAppStore)
{
	// One-line variant (two spaces plus the link), used in the short text for tweet and messaging
	// targets.
	return "  " + getSignature( amazonAppStore);
}

private static String getSignature( boolean amazonAppStore)
{
	// getRedirectAppStoreUrl gives a resource id, which is resolved here to the link string.
	return StringUtil.getString(getRedirectAppStoreUrl( amazonAppStore));
}


//----------------------------------------------------------------------------
//   Feedback

private static String[] getBugEmailAddresses()
{
	// Each address list holds a single entry read from string resources, so the recipient changes
	// through resources only.
	return new String[] { StringUtil.getString(R.string.bug_email) };		
}


private static String[] getFeedbackEmailAddresses()
{
	return new String[] { StringUtil.getString(R.string.feedback_email) };
}


public static void sendFeedback( Activity act, String subject, String text, boolean withStats)
{
	log.d( "sendFeedback");
	
	Intent intent = new Intent( Intent.ACTION_SEND);	
	intent.setType( "text/plain");
	
	intent.putExtra( Intent.EXTRA_EMAIL,   getFeedbackEmailAddresses());
	intent.putExtra( Intent.EXTRA_SUBJECT, subject);
	
	// A null text becomes empty, so the body still ends with the separator and the application
	// version line.
	String fullbody = (text != null ? text : "") +
					"\n---\n" + "Epic Swords V" + SwApplication.getVersionName() + "\n";
	
	// With stats on, the same text is also posted by FeedbackTask on a new thread, and the device
	// description is added to the body. The email is sent whether or not that post succeeds.
	if(withStats)
	{
		(new Thread( new FeedbackTask( text ))).start();
		fullbody += " " + StringUtil.getDeviceDescription();
	}
	intent.putExtra( Intent.EXTRA_TEXT, fullbody);
	sendViaEmail(act, intent);
}

public static void reportBug( Activity act, String subject, String text)
{
	Intent intent = new Intent( Intent.ACTION_SEND);	
	intent.setType( "text/plain");
	
	
	intent.putExtra( Intent.EXTRA_EMAIL,   getBugEmailAddresses());
	intent.putExtra( Intent.EXTRA_SUBJECT, subject);
	
	// Build and device details come first, after blank lines and a separator, and the user's text
	// follows them.
	String fullbody = "\n\n---\n" + SwApplication.getBuildSummary() + " " + StringUtil.getDeviceDescription() + 
					  "\n" + text;
	intent.putExtra( Intent.EXTRA_TEXT, fullbody);
	
	// Attaches a report file holding the subject and text; if the logger makes no file, the email
	// goes out without an attachment.
	ShareHelper.attachFile( intent, "Report Bug\n" + subject + "\n" + text + "\n");
	sendViaEmail(act, intent);
}
//----------------------------------------------------------------------------

public static void sendEmail( Activity act, String subject, String[] dest, String body)
{
	Intent intent = new Intent( Intent.ACTION_SEND);	
	intent.setType( "text/plain");
	
	// dest is passed through unchanged, unlike the feedback and bug paths, which read their
	// recipients from resources.
	intent.putExtra( Intent.EXTRA_EMAIL,   dest);
	intent.putExtra( Intent.EXTRA_SUBJECT, subject);

	intent.putExtra( Intent.EXTRA_TEXT, body);
	
	sendViaEmail(act, intent);
}





//----------------------------------------------------------------------------
// sharing

public static void shareText(Activity act, String title, String text)
{
	log.d( "shareText");
	Intent intent = new Intent( Intent.ACTION_SEND);	
	intent.setType( "text/plain");	
	intent.putExtra( Intent.EXTRA_SUBJECT, title);	
	
	// Called once so both text variants use the same store choice and the analytics event fires
	// once per share.
	boolean amazonAppStore = isAmazonAppStore();
	
	// The long form goes into the intent. The one-line form is the override that applyTextOverride
	// puts in for tweet and messaging targets.
	String socialText = text + bodySignature(amazonAppStore);
	String msgText    = text + signatureLine(amazonAppStore);
	intent.putExtra( Intent.EXTRA_TEXT, socialText);
	
	
	shareIntent(act, intent, msgText, false);
}


/**
 * Returns a content URI for the file. It first looks for an existing MediaStore image row whose
 * DATA path equals the file's absolute path, then inserts a new row, then falls back to a plain
 * file URI.
 */
private static Uri fileToShareableUri( Activity activity, File file) 
{
    // Built before the lookup but used only when no existing row is found.
    ContentValues values = new ContentValues(2);
    values.put( Images.Media.MIME_TYPE,      "image/jpeg");
    values.put( Images.Media.DATA,           file.getAbsolutePath());
    
    Uri shareUri = null;
    try
    {
    	// reuse an existing MediaStore entry for this file if there is one
    	String[] projection = { Images.Media._ID};
    	String[] vals = { file.getAbsolutePath()};
    	Cursor cursor = activity.getContentResolver().query( Images.Media.EXTERNAL_CONTENT_URI, 
    				 projection, Images.Media.DATA + " = ?",  vals, null); 
    	
    	
		// The id in column 0 is appended to the external images URI; if the query fails, control
		// falls through to the insert.
		if( cursor.getCount() > 0)
		{
    		cursor.moveToNext();
    		return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, cursor.getString( 0));
    	}
    }
    catch( Exception e)
    {
    	log.warn( "fileToShareableUri query got ", e);
    }
    
    
    try
    {
        shareUri = activity.getContentResolver().insert( Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    catch( Exception e)
    {
    	log.warn( "Failed to create MediaStore image reference for sharing, try fromFile()", e);
    	try
    	{
    		// Reached only when the insert throws.
    		shareUri = Uri.fromFile( file);
    	}
    	catch( Exception e1)
    	{
    		log.error( "Failed to create image share URI from file; give up");
    	}
    }        
    return shareUri;
}

private static Intent buildImageIntent( String title, String text, Uri imageUri, boolean amazonAppStore)
{
    // Image shares use the JPEG type and the long signature body, with the image carried in
    // EXTRA_STREAM.
    Intent intent = new Intent( android.content.Intent.ACTION_SEND);
    intent.setType( "image/jpeg");
    intent.putExtra( Intent.EXTRA_SUBJECT, title);	
	String fullbody = text + ShareHelper.bodySignature( amazonAppStore);
    intent.putExtra( Intent.EXTRA_TEXT, fullbody);                    
    intent.putExtra( Intent.EXTRA_STREAM, imageUri);
    return intent;
}

public static void shareImage( Activity activity, String title, String text, File file) 
{
	log.d( "shareImage");
	Uri imageUri = fileToShareableUri( activity, file); 	
	// Without a URI nothing is shared, and the caller gets no signal.
	if( imageUri == null)
	{
		log.d( "shareImage null imageUri");
	}
	else
	{		
		boolean amazonAppStore = isAmazonAppStore();
		Intent intent = buildImageIntent( title, text, imageUri, amazonAppStore);
        // The short text plus the one-line signature becomes the override for tweet and messaging
        // targets.
        shareIntent( activity, intent, text + ShareHelper.signatureLine( amazonAppStore), true);
	}
}


public static void saveMediaEntry( Activity activity, File imageFile, String title, String displayName, String description) 
{
	log.d( "saveMediaEntry");	

    try
    {
    	// Registers an existing JPEG file as an external MediaStore image; on any exception the
    	// file is passed to MediaScannerConnection instead.
    	ContentValues values = new ContentValues();
        values.put( Images.Media.TITLE, title);        
        values.put( Images.Media.DISPLAY_NAME,   displayName);
        values.put( Images.Media.DESCRIPTION,    description);
        // One timestamp value is written to the added, taken and modified columns, so all three
        // agree.
        long timestamp = System.currentTimeMillis();
        values.put( Images.Media.DATE_ADDED,     timestamp);
        values.put( Images.Media.DATE_TAKEN,     timestamp);
        values.put( Images.Media.DATE_MODIFIED,  timestamp);
        
        values.put( Images.Media.MIME_TYPE,      "image/jpeg");
        values.put( Images.Media.ORIENTATION,    0);                    
        
        File       imageParentFile = imageFile.getParentFile();
        String imageParentPathname = imageParentFile.toString();
        String imageParentName     = imageParentFile.getName();
        
        String   pathLower    = StringUtil.toLowerCaseUs( imageParentPathname);
        String   mediaBucket  = StringUtil.toLowerCaseUs( imageParentName);
        
        // The bucket id is the hash of the lowercased parent path and the bucket name is the
        // lowercased folder name, so every image in one folder shares a bucket.
        values.put( Images.Media.BUCKET_ID,           pathLower.hashCode());
        values.put( Images.Media.BUCKET_DISPLAY_NAME, mediaBucket);
        values.put( Images.Media.SIZE, imageFile.length());
        values.put( Images.Media.DATA, imageFile.getAbsolutePath());
        
        Uri uri = activity.getContentResolver().insert( Images.Media.EXTERNAL_CONTENT_URI, values);
        log.d( "saveMediaEntry uri ", uri, " attr ", values);


        
    }
    catch( Exception e)
    {
        log.warn( "Failed to create MediaStore image reference for save, try MediaScanner", e);
    
        try
        {
        	String[] filePaths = { imageFile.getAbsolutePath()};
        	String[] mimeTypes = { "image/jpeg"};
        	// The scan callback is null, so the result of the scan is not observed.
        	MediaScannerConnection.scanFile(activity, filePaths, mimeTypes, null);
        }
        catch( Exception e2)
        {
        	log.error( "MediaScanner failed for ", imageFile.getAbsolutePath());
        }        
    }
}



private static boolean isAmazonAppStore()
{
	// Side effect: each call that finds the AMAZON_APP_STORE store records a ShareRedirect
	// analytics event, so callers here call it once per share.
	boolean amazonAppStore = (PurchaseVerifier.getAppStore() == Store.AMAZON_APP_STORE); 
	if( amazonAppStore)
    {
        Analytics.trackEvent( "Social", "ShareRedirect", null, 1L);
    }
	return amazonAppStore;
}



//----------------------------------------------------------------------------
// help getting agent via Android chooser-dialog


private static final String[] EMAIL_PACKAGES =
{
	"com.google.android.gm",
	"com.yahoo.mobile.client",
	"com.hotmail",
};

/**
 * Read only by logUnclassified to mark packages as known; these packages get no override text or
 * special routing.
 */
private static final String[] SOCIAL_PACKAGES =
{
	"com.google.android.apps.plus",
	"app.fastfacebook.com",	
	"uk.co.senab.blueNotifyFree",
	"kik.android",
};

private static boolean isTweetOrMessagePackage(String pack)
{
	// Prefix match against TWEET_PACKAGES and then MESSAGING_PACKAGES decides whether a target
	// gets the short override text; pack must not be null.
	for( String prefix : TWEET_PACKAGES)
	{
		if( pack.startsWith( prefix))
		{
			return true;
		}
	}
	for( String prefix : MESSAGING_PACKAGES)
	{
		if( pack.startsWith( prefix))
		{
			return true;
		}
	}
	return false;
}

/**
 * shareTwitter uses these prefixes to pick its targets; TWEET_PACKAGES holds the same prefixes
 * plus one more.
 */
private static final String[] TWITTER_PACKAGES =
{
	"com.twitter.",
	"com.twidroid",
	"com.handmark.tweetcaster",
	"com.thedeck.",
	"com.seesmic",
};

/**
 * Targets matching these prefixes get the short override text instead of the long body.
 */
private static final String[] TWEET_PACKAGES =
{
	"com.twitter.",
	"com.twidroid",
	"com.handmark.tweetcaster",
	"com.thedeck.",
	"com.seesmic",
	"com.facebook.orca",
};


/**
 * These targets also get the short override text, and logUnclassified counts them as known.
 */
private static final String[] MESSAGING_PACKAGES =
{
	"com.facebook.katana",
	"com.whatsapp",
	"com.viber.",
	"com.path",
	"com.skype.raider",
	"com.joelapenna.foursquared",
	"com.tumblr",
	"com.instagram.",
	"com.google.android.apps.uploader",
};


/**
 * Read only by logUnclassified, so matching packages stop being reported but get no other
 * handling.
 */
private static final String[] OTHER_PACKAGES =
{
    "com.android.bluetooth",
    "com.dropbox.android",
	"com.vcast.mediamanager",
	"com.google.android.googlequicksearchbox",
	"com.estrongs.android.pop",			
		
};


private static List<ResolveInfo> queryShareTargets( Intent intent)
{
	// Uses the application context, so no activity is needed. Flags 0 returns every matching
	// activity, which can mean several per package.
	Context context = SwApplication.getContext();            
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> intentMatchActivites = packageManager.queryIntentActivities( intent, 0);
    return intentMatchActivites;
}


private static void sendViaEmail( Activity act, Intent intent)
{
	log.d( "sendEmailIntent");
    List<ResolveInfo> intentMatchActivites = queryShareTargets( intent);              
    // When nothing handles the intent, nothing is launched and the caller gets no signal.
    if( intentMatchActivites.size() == 0)
    {
        log.warn( "sendEmailIntent Zero activites for ", intent);       
    }
    else 
    {
    	logUnclassified( "email", intentMatchActivites);
       	// Keeps only packages matching email prefixes, in prefix-list order. If none match, the
       	// empty list makes startTargetChooser open a plain chooser over all handlers.
       	ArrayList<String> targetPackages = filterPackages( intentMatchActivites, EMAIL_PACKAGES);
       	
       	
       	startTargetChooser(act, intent, null, StringUtil.getString(R.string.send_via_email), targetPackages);
    }
	
}

private static void startTargetChooser(Activity act, Intent intent, String overrideText, 
										String title, ArrayList<String> targetPackages)
{
	log.d( "startIntentThroughTargets nTargets ", targetPackages.size());
     
	Intent chooser;
	
	// With exactly one package, the caller's intent itself is pinned to it and started with no
	// chooser. With several, a chooser holds one intent per package. With none, the system chooser
	// lists every handler.
	if( targetPackages.size() == 1)
	{
		chooser = intent;
		String target = targetPackages.get( 0);
		chooser.setPackage( target);
		applyTextOverride( chooser, overrideText);
	}
	else 
	{
		if( targetPackages.size() > 1)
		{
			chooser = createChooserWithTargets(intent, overrideText, title, targetPackages);
		}
		else
		{
			log.e( targetPackages.size() == 0, "expected 0");
			chooser = Intent.createChooser( intent, title);
		}
	}
	// Exceptions from startActivity are not caught here.
	act.startActivity( chooser);
}

	
private static void logUnclassified(String name, List<ResolveInfo> intentMatchActivites)
{
	// Diagnostics only: it logs the distinct handler packages that no prefix list covers and
	// changes nothing.
	ArrayList<String> packages = distinctPackages( intentMatchActivites);
    // TWITTER_PACKAGES is not subtracted on its own because TWEET_PACKAGES contains every one of
    // its prefixes.
    packages.removeAll( filterPackages( intentMatchActivites, TWEET_PACKAGES));
    packages.removeAll( filterPackages( intentMatchActivites, EMAIL_PACKAGES));
    packages.removeAll( filterPackages( intentMatchActivites, SOCIAL_PACKAGES));
    packages.removeAll( filterPackages( intentMatchActivites, MESSAGING_PACKAGES));
    packages.removeAll( filterPackages( intentMatchActivites, OTHER_PACKAGES));
    if( packages.size() > 0)
    {
    	log.e( "unclassified ", name, " packages: ", packages);
    }
}
	
	
private static void shareIntent(Activity act, Intent intent, String overrideText, boolean isShareMedia)
{
	List<ResolveInfo> intentMatchActivites = queryShareTargets( intent);
	
	 
	log.d( "shareIntent intentMatchActivites ", intentMatchActivites);
	if( intentMatchActivites.size() == 0)
    {
        log.warn( "shareIntent Zero activites for ", intent);
    }
    else 
    {        
        // Collects all distinct non-null handler packages in resolve order with no prefix filter,
        // so a general share offers every target.
        ArrayList<String> targetPackages = new ArrayList<String>();
        
        
		for( ResolveInfo target : intentMatchActivites)
        {
			String pack = target.activityInfo.packageName;
			if( pack != null && !targetPackages.contains( pack))
            {
				targetPackages.add( pack);
			}
		}	
        startTargetChooser(act, intent, overrideText, StringUtil.getString(R.string.share_via), targetPackages);
        
        // Counted once the chooser or target is started, not when the user finishes a share.
        LifetimeStats.addSocialShares(1);
       
    }
}


private static ArrayList<String> distinctPackages( List<ResolveInfo> intentMatchActivites)
{
	ArrayList<String> targetPackages = new ArrayList<String>();	
	for( ResolveInfo target : intentMatchActivites)
    {
		// Unlike the loop in shareIntent, a null package name is kept here, once.
		if( !targetPackages.contains( target.activityInfo.packageName))
		{
			targetPackages.add( target.activityInfo.packageName);
		}
	}	
	return targetPackages;
}
	


private static ArrayList<String> filterPackages( List<ResolveInfo> intentMatchActivites, String[] packagePrefixes)
{
	ArrayList<String> targetPackages = new ArrayList<String>();
	// The outer loop is over prefixes, so results follow the prefix list, not resolve order. A
	// package that matches two prefixes appears once.
	for( String prefix : packagePrefixes)
	{
		for( ResolveInfo target : intentMatchActivites)
		{
			String pack = target.activityInfo.packageName;
			if( pack != null && pack.startsWith( prefix) && !targetPackages.contains( pack))
			{
				targetPackages.add( pack);
			}
		}	
	}
	return targetPackages;
}
	
		
	
private static Intent createChooserWithTargets(Intent intent, String overrideText, String title, ArrayList<String> targetPackages)
{
	List<Intent> initialIntents = new ArrayList<Intent>();
	for( String target : targetPackages)
	{
		// Each package gets its own clone, so pinning and the text override never touch the
		// caller's intent.
		Intent extra = (Intent)intent.clone();
		extra.setPackage( target);
		
		applyTextOverride( extra, overrideText);
		
		initialIntents.add( extra);
	}


	// The last per-package intent becomes the chooser's main intent and the rest go into
	// EXTRA_INITIAL_INTENTS. For example, packages [a, b, c] give a chooser over c with a and b as
	// extras. At least one package is needed, and startTargetChooser calls this only for more than
	// one.
	Intent chooser = Intent.createChooser( initialIntents.remove( initialIntents.size()-1), title);
	chooser.putExtra( Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray( new Parcelable[0]));
	return chooser;
}


private static void applyTextOverride(Intent chooser, String overrideText)
{
	// sendViaEmail passes a null override, but its targets are filtered to email prefixes. None of
	// those begin with a tweet or messaging prefix, so the email body is kept.
	if( isTweetOrMessagePackage(chooser.getPackage()))
	{
		chooser.removeExtra( Intent.EXTRA_TEXT);
		chooser.putExtra( Intent.EXTRA_TEXT, overrideText);				
	}
}



//----------------------------------------------------------------------------
private static void attachFile( Intent intent, String fullContent)
{
	// The logger writes fullContent to a report file, whose file URI is attached as EXTRA_STREAM.
	File f = log.createReportFile( fullContent);
    if( f != null)
    {
    	intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile(f));	
    }    	
}

//----------------------------------------------------------------------------

public static void openAppStore( Context context)
{                    	
	try
	{
		// First tries the store-specific intent link; any exception, such as no activity to handle
		// it, falls back to the direct link.
		Intent intent = new Intent( Intent.ACTION_VIEW);
		intent.setData( Uri.parse( StringUtil.getString(ShareHelper.getIntentAppStoreUrl())));
		context.startActivity( intent);
		
		log.d(  "Local market launch ok");
		// Event value 1 marks the intent link and 0 the direct fallback.
		Analytics.trackEvent( "Specs", "market:", null, 1);
	}
	catch( Exception e)		            	    
	{
		log.d( "Local market launch failed ", e);
		try	        		
		{
			Intent intent = new Intent( Intent.ACTION_VIEW);
			intent.setData( Uri.parse( StringUtil.getString(ShareHelper.getDirectAppStoreUrl())));
	
			context.startActivity( intent);
			
	    	log.d(  "http market launch ok");
	    	Analytics.trackEvent( "Specs", "market:", null, 0);
		}
        catch( Exception e2)
        {
        	log.warn( "http market launch failed ", e2);
        }
	}
}

//----------------------------------------------------------------------------
// Twitter share, falling back to the web share page when no Twitter app is installed

public static void shareTwitter( Activity activity, String title, String socialMsg, File imageFile)
{
	log.d( "shareTwitter");
	boolean amazonAppStore = isAmazonAppStore();
	Intent intent = new Intent( Intent.ACTION_SEND);	
	intent.setType( "image/jpeg");
	
	intent.putExtra( Intent.EXTRA_SUBJECT, title);		
	
	// Tweets carry only the one-line signature, and this same text is the override put into
	// matching targets.
	String socialText = socialMsg + signatureLine(amazonAppStore);		
	intent.putExtra( Intent.EXTRA_TEXT, socialText);
	
	// A missing file or URI still sends a text-only intent, though its type stays image/jpeg.
	if( imageFile != null)
	{
		Uri imageUri = fileToShareableUri( activity, imageFile);
		if( imageUri != null)
		{
			intent.putExtra( Intent.EXTRA_STREAM, imageUri);
		}
	}
	
	// Handlers are queried for this exact intent, then narrowed to Twitter prefixes in prefix
	// order.
	ArrayList<String> twitterPackageNames = filterPackages( queryShareTargets( intent), ShareHelper.TWITTER_PACKAGES);
	
	log.d( "twitterPackageNames ", twitterPackageNames);
	
	// One package is opened directly and several go through a chooser.
	if( twitterPackageNames.size() >= 1)
	{
		
		startTargetChooser( activity, intent, socialText, StringUtil.getString(R.string.share_via), twitterPackageNames);		
	}
	else
	{
		// With no app, the web share page opens with the message and the store link as separately
		// URL-encoded query values; the image is dropped on this path.
		String utf8TweetURL = "https://twitter.com/share?text=" + Uri.encode( socialMsg) +
                "&url=" + Uri.encode( getSignature(amazonAppStore));

        Intent wevIntent = new Intent( Intent.ACTION_VIEW);
        wevIntent.setData(Uri.parse( utf8TweetURL));
        activity.startActivity( wevIntent);
	}
}




//----------------------------------------------------------------------------
// redirect mode helpers - if AmazonAppStore then send indirect links

public static int getIntentAppStoreUrl()
{
	// Both getters return resource ids, which callers resolve with StringUtil.getString.
	return (PurchaseVerifier.getAppStore() == Store.AMAZON_APP_STORE) ? 
			R.string.intent_app_store_url_amazon :
			R.string.intent_app_store_url_google;
}

public static int getDirectAppStoreUrl()
{
	return (PurchaseVerifier.getAppStore() == Store.AMAZON_APP_STORE) ? 
			R.string.direct_app_store_url_amazon :
			R.string.direct_app_store_url_google;
}

private static int getRedirectAppStoreUrl( boolean amazonAppStore)
{
    // Shared text points to a redirect link for the AMAZON_APP_STORE store and to the direct store
    // link otherwise.
    return  amazonAppStore ? R.string.redirect_app_store_url : getDirectAppStoreUrl();
}

//----------------------------------------------------------------------------

private static File bitmapToFile( String what, Bitmap bitmap)
{
	// Writes the bitmap as JPEG at quality 80 into the hidden temp dir, named what, a
	// yy-MM-dd_HH.mm.ss stamp and .jpg. It returns null for a null bitmap or an IOException, and
	// files made within the same second overwrite each other.
	File reply = null;
	if( bitmap == null)
	{
		log.warn( "bitmapToFile null bitmap");
	}
	else
	{
		DateFormat tf = StringUtil.createDateFormat( "yy-MM-dd_HH.mm.ss");
		String stamp = tf.format( new Date());	        			        	
		String filename = what + "." + stamp + ".jpg"; 
		
		try
		{
			File filedir  = StringUtil.getHiddenTempDir();
			File imageFile = new File( filedir, filename);
			FileOutputStream ostream = new FileOutputStream( imageFile);
			bitmap.compress( Bitmap.CompressFormat.JPEG, 80, ostream);
			ostream.close();
		
			reply = imageFile;
		}
		catch( IOException e)
		{
			log.warn( "error preparing image file ", e);
		}
	}
	
	return reply;
}

//----------------------------------------------------------------------------
// Share achievement

private static String achievementShareText( GameAchievement a)
{
	String share     = null;
	// The achievement's remote name is used in the message when it has one; otherwise a generic
	// message is used.
	String shareText = a.getRemoteName();
	if( shareText != null)
	{
		share = StringUtil.getStringInsertObject(R.string.share_achievement_X, shareText);
	}
	else
	{
		share = StringUtil.getString(R.string.share_achievement);
	}
	return share;
}

public static void shareUnlockTwitter( Activity act, GameAchievement achieve, Bitmap bitmap)
{
	log.d( "shareUnlockTwitter ", achieve);
	String title = StringUtil.getString(R.string.share_achievement_subject);
    String text  = achievementShareText(achieve);
    
    // The hashtag is added before shareTwitter appends the signature line.
    String socialText = text + " #epicswords";               
    // A null file just gives a tweet with no image.
    File imageFile = bitmapToFile( "achievement", bitmap);
    
    shareTwitter( act, title, socialText, imageFile);		
    
    Analytics.trackEvent( "Social", "ShareUnlock", "twitter", 1L);
}


public static void shareEventTwitter( Activity act, SwFloorPlan plan, String body)
{
	// The image is a random bundled marketing asset, not a render of the event; null on failure
	// gives a text-only tweet.
	File imageFile = getRandomMarketingImage();
    
	String socialText = body + " #epicswords";               
	    
	String title = StringUtil.getString(R.string.share_event_subject);      
	shareTwitter( act, title, socialText, imageFile);		
    
    Analytics.trackEvent( "Social", "ShareEvent", "twitter", 1L);
}

public static File getRandomMarketingImage()
{
	String path = "marketing";
	File reply = null;
	try
	{
        AssetManager am = SwApplication.getContext().getAssets();
        
        List<String> list = new ArrayList<String>( Arrays.asList( am.list( path)));
        // An empty asset folder is logged and yields null.
        if( list.isEmpty())
        {
        	log.error( "No files in asset path ", path);
        }
        else
        {
        	String filename = StringUtil.pickRandom2( list);
        	String pathFilename = path + "/" + filename;
        	
        	
        	
        	// Asset entries are not files on disk, so the chosen one is copied into the hidden
        	// temp dir to get a File. The copy keeps the asset's name, so a repeat pick overwrites
        	// it.
        	File      filedir = StringUtil.getHiddenTempDir();
        	File  marketImage = new File( filedir, filename); 
        
        	
        	InputStream inputStream = am.open( pathFilename);
        	StringUtil.copyStreamToFile( inputStream, marketImage);
        	reply = marketImage;
        }
        
	}
	catch( Exception e)
	{
		log.error( "getRandomMarketingImage failed " + path, e);
	}
	return reply;		
}


public static void shareUnlock( Activity act, GameAchievement achieve, Bitmap bitmap)
{
	log.d( "shareUnlock ", achieve);
	
	// The subject prefers the achievement's remote name, else the generic subject resource.
	String title = achieve.getRemoteName();
	if( title == null)
	{
		title = StringUtil.getString(R.string.share_achievement_subject);
	}
	
    String text = achievementShareText( achieve);
            
    
    File imageFile = bitmapToFile( "achievement", bitmap);
    // Without an image file, this falls back to a plain text share; the analytics event is
    // recorded either way.
    if( imageFile == null)
    {
    	shareText( act, title, text);
    }
    else
    {
    	shareImage( act, title, text, imageFile);
    }
    Analytics.trackEvent( "Social", "ShareUnlock", "other", 1L);
}
}
