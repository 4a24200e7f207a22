/*
 * Collects device, build and error details into an ErrorReport, decides from a per-version upload
 * count and a growing wait whether to send it, and hands the form post to a ReportSender thread.
 * reportError holds the class lock while sendReport builds the form fields and a zipped log and
 * starts that thread, then waits until the thread clears the shared uploadInProgress flag. When
 * the server answers with a log request, sendLog posts the zip as multipart data to the given
 * address. HTTPS connections use an SSLContext built once from a bundled key store.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;

import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.SwApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Uploads error reports to the server, and the log when the server asks for it. */
public class SwsNetwork extends ErrorReport
{
	static final Logger log = new Logger(SwsNetwork.class);
	
	/**
	 * Raising this restarts the upload count, because shouldSkipUpload compares its encoded value,
	 * 65 + 119 = 184, with the stored last version.
	 */
	private static final int UPLOAD_VERSION = 65;
	private static final int AGE_BASE_MINS = 1;
	/**
	 * Together these set the minimum gap before another upload: 1 minute times 4 to the power of
	 * (previous uploads - 1).
	 */
	private static final double AGE_RATIO = 4.0;

	/** multipart boundary for HTTP post */
	private static final String MIME_END = "--";
	private static final String REQUEST_SEPARATOR	= "hNusmy3k8_xnRZssPBzJNMh5TPnzi-iYxILDN";

	/** A setting that points the report and promo code server at another host (as ServerCall's). */
	public static final String BASE_URL_PROPERTY = "garvinex.sws.url";

	/**
	 * Uses the system property when it is set, otherwise the built-in default; the request, upload
	 * and report URLs all append a suffix to this.
	 */
	protected static String getBaseUrl()
	{
		return System.getProperty(BASE_URL_PROPERTY, Checksum.decodeString(new byte[] {0x21,0x0c,0x00,-0x04,0x03,-0x39,-0x0b,0x00,0x44,0x04,-0x08,0x03,-0x0e,0x0f,-0x45,0x3e,0x03,0x00,0x05,0x03,-0x08,0x03,-0x07,0x08,-0x45,0x35,0x0c,-0x02,-0x3e}));
	}

	/**
	 * uploading guards reportError against re-entry; uploadInProgress is set by sendReport and
	 * cleared by the ReportSender thread when it ends.
	 */
	private static boolean uploading = false;
	static boolean uploadInProgress = false;
	/**
	 * Cached by getSslContext after its first call.
	 */
	private static SSLContext sslContext = null;

	static String getRequestUrl() { return getBaseUrl() + "r"; }
	protected static String getUploadUrl() { return getBaseUrl() + AppConstants.UPLOAD_URL_SUFFIX.getValue(); }
	protected static String getReportUrl() { return getBaseUrl() + AppConstants.REPORT_URL_SUFFIX.getValue(); }

	private static int getUploadCount() { return PrefKey.ER_N_UPLOADS.getInt(0); }
	private static int getLastVersion() { return PrefKey.ER_LAST_VERSION.getInt(0); }
	private static long getLastUploadTime() { return PrefKey.ER_TLAST_UPLOAD.readLong(0); }
	
	/**
	 * Feedback reports are not counted, so they neither lengthen the wait for later reports nor
	 * restart its timer.
	 */
	private static void recordUpload(ErrorReport er)
	{
		// NOTE: this is called before error upload, but does NOT increment version.
		// Count of 0 means no previous uploads, 1 means it is uploading the first error.
		if (er.getSeverity() == LogLevel.FEEDBACK) return;
		// Preference read or write failures are only logged, and the upload still goes ahead.
		try {
			int nPrev = getUploadCount();
			PrefKey.ER_N_UPLOADS.writeInt(nPrev + 1);
			PrefKey.ER_TLAST_UPLOAD.writeLong(System.currentTimeMillis());
		} catch (Exception e) {
			log.debug("mark got ", e);
		}
	}
	
	/**
	 * Returns true when too little time has passed since the last counted upload; feedback and
	 * restricted-region reports are never skipped, and any preference error also means no skip.
	 */
	private static boolean shouldSkipUpload(ErrorReport er)
	{
		boolean skip = false;
		if (er.getSeverity() == LogLevel.FEEDBACK) return false;
		if (StringUtil.isRestrictedRegion()) return false;
		
		try {
			// New version or first error?
			if (getLastVersion() < encodeVersion(UPLOAD_VERSION))
			{
				PrefKey.ER_LAST_VERSION.writeInt(encodeVersion(UPLOAD_VERSION));
				PrefKey.ER_N_UPLOADS.writeInt(0);
			}

			int nPrev = getUploadCount();
			if (nPrev == 0) return false;
			
			long tprev = getLastUploadTime();
			long dt = System.currentTimeMillis() - tprev;

			// minimum wait grows by AGE_RATIO with each upload
			double dtSec = dt/1000d;
			// Example: with nPrev 1 the wait is 60 s, with 2 it is 240 s, with 3 it is 960 s; dt
			// uses wall-clock time, so a clock set backward gives a negative dtSec and a skip.
			double minTime = AGE_BASE_MINS * 60 * Math.pow(AGE_RATIO, nPrev-1); 
			if (dtSec < minTime)
			{
				skip = true;
				log.info("skip ", nPrev, ": ", dtSec, " < ", minTime);
			}
			else
			{
				log.debug("no skip ", nPrev, ": ", dtSec, " >= ", minTime);
			}
		} catch (Exception e) {
			log.debug("skip got ", e);
		}
		return skip;
	}

	/** bump UPLOAD_VERSION increase to re-enable error reporting */
	public static int encodeVersion(int e)
	{
		return e + 119;
	}
	public static boolean isUploading() { return uploading; }

	/**
	 * Issue a report of a user-facing error to the server.
	 */
	public synchronized static void reportError(LogLevel severity,
			String msg,
			String detail,
			boolean skipLog,
			SwsListener listener)
	{
		// The method holds the class lock, so other threads wait for it rather than reach this
		// check; it only catches a nested call on the same thread while a report is being built.
		if (uploading) 
		{
			log.debug("skip nested error");
			if (listener != null) listener.onFailure();
			return;
		}
		boolean reported = false;
		try {
			uploading = true;
			UiWatchdog.stopWatchdog();
			
			ErrorReport er = new ErrorReport();
			er.generateRandomId();
			er.versionCode = encodeVersion(UPLOAD_VERSION);
			er.versionName = SwApplication.getVersionName();
			er.buildId = SwApplication.getBuildDate();
			// processId carries the upload count, sent as nErrors; it is read before
			// shouldSkipUpload may reset the count and before recordUpload increments it.
			er.processId = getUploadCount();
			er.osName = "Android";
			er.androidVersion = Build.VERSION.RELEASE; // e.g. 2.0
			er.majorVersion = Build.MANUFACTURER; // e.g. lge
			er.minorVersion = Build.MODEL;
			er.patchLevel = Build.DEVICE;
			er.buildNumber = Build.BRAND; // e.g. lge
			er.deviceModel = StringUtil.getStoredId();
			
			er.setSeverity(severity.name());
			er.appName = msg;
			er.className = detail;
			er.skipLog = skipLog;

			// A true result means a ReportSender thread was started; waiting here keeps the class
			// lock until that thread clears uploadInProgress or 30 s pass, so reports go out one
			// at a time.
			boolean btry = sendReport(er, listener);
			reported = true;
			if (btry)
			{
				try { waitForUpload(); }
				catch (InterruptedException ie) { log.info("Blocked by upload ", ie); }
			}
		}
		finally {
			uploading = false;
			// sendReport threw, so the listener also gets a failure from here
			if (!reported && listener != null) listener.onFailure();
		}
	}

	/**
	 * Reads the whole stream as ISO-8859-1 text into sb, appending each line plus a newline, and
	 * returns the first line, or null when the stream is empty; the stream is closed even on
	 * error.
	 */
	public static String readStream(InputStream is, StringBuilder sb) throws IOException
	{
		sb.setLength(0);
		String firstLine = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			while (true)
			{
				String line = reader.readLine();
				if (line == null) break;
				if (firstLine == null) firstLine = line;
				sb.append(line + "\n");
			}
		}
		finally
		{	
			if (is != null) is.close();
		}
		return firstLine;
	}


	/** Block while another upload is in progress */
	private static void waitForUpload() throws InterruptedException
	{
		// Polls every 100 ms; after 30 s of uptime it gives up with an InterruptedException, which
		// callers treat as being blocked by another upload.
		final int LIMIT_MS = 30 * 1000;
		long t0 = SystemClock.uptimeMillis();
		while (uploadInProgress)
		{
			if (SystemClock.uptimeMillis() - t0 > LIMIT_MS) throw new InterruptedException("Timeout, abort");
			try { Thread.sleep(100); } catch (InterruptedException e) { throw e; }			
		}
	}

	/**
	 * Send an error report if possible. Always calls the listener callback.
	 * @param callback receives completion handler
	 * @return false if not attempted (offline, etc.)
	 */
	private synchronized static boolean sendReport(ErrorReport er, SwsListener callback)
	{
		// nowait turns true only once the sender thread is started; every earlier return leaves it
		// false, so the finally sends onFailure, and after that point the thread owns the
		// callback.
		boolean nowait = false;
		try
		{
			if (!er.isValid())
			{
				log.info("Invalid er");
				nowait = false;
				return false;
			}

			if (!SwApplication.isNetworkConnected())
			{
				log.info("offline");
				nowait = false;
				return false;
			}

			// Skipped reports return before recordUpload, so they neither raise the count nor
			// restart the timer.
			if (shouldSkipUpload(er))
			{
				nowait = false;
				return false;
			}
			recordUpload(er);

			// t0 is passed to ReportSender, so the logged round trip includes building the zip and
			// any wait for a previous upload.
			long t0 = SystemClock.uptimeMillis();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("versionCode", Integer.toString(er.versionCode)));
			params.add(new BasicNameValuePair("versionName", er.versionName));
			params.add(new BasicNameValuePair("buildTime", er.buildId));
			params.add(new BasicNameValuePair("nErrors", Integer.toString(er.processId)));
			params.add(new BasicNameValuePair("q", Boolean.toString(StringUtil.isStartupFlagSet())));
			params.add(new BasicNameValuePair("n", Registry.takeFirst(-7730509896311242859L)));
			
			// os
			params.add(new BasicNameValuePair("deviceOS", er.osName));
			params.add(new BasicNameValuePair("osVersion", er.androidVersion));
			
			// device info
			params.add(new BasicNameValuePair("manufacturer", er.majorVersion));
			params.add(new BasicNameValuePair("model", er.minorVersion));
			params.add(new BasicNameValuePair("device", er.patchLevel));
			params.add(new BasicNameValuePair("brand", er.buildNumber));
			params.add(new BasicNameValuePair("j", Registry.takeFirst(9147286567509656870L)));
			params.add(new BasicNameValuePair("aps", "gp"));
			params.add(new BasicNameValuePair("dcode", er.deviceModel));

			// error details
			params.add(new BasicNameValuePair("severity", er.severity.name()));
			params.add(new BasicNameValuePair("errorMsg", er.appName));
			params.add(new BasicNameValuePair("className", er.className));
			params.add(new BasicNameValuePair("skipLog", er.skipLog ? "true" : "false"));

			// Example: with versionCode 184 the name is log.V184., then the formatted time, then
			// the hex id and .txt; sendLog adds .zip when posting it.
			SimpleDateFormat sdf = StringUtil.createPacificDateFormat("MM-dd_HH.mm.ss");
			String logname = "log.V" + er.versionCode + "." + sdf.format(new Date()) + "." + er.getIdHex() + ".txt";
			String sds = null;
			// A failed export or user lookup becomes text in the report instead of stopping it.
			try {
				Database database = new Database();
				LifetimeStats storage = database.getMetaTable();
				sds = storage.exportCsv();
			}
			catch (Exception e) { sds = "DS error: " + e; }
			
			String user = null;
			try {
				SwServerUser swu = MessageFilter.getCurrentUser();
				user = swu == null ? "<no user>" : "User " + swu.getAccountId() + " " + swu.getEmail() + " " + swu.getScreenName() + " id " + swu.getPublicId();
			} catch (Exception e) { user = "User: " + e; }

			final String ERROR_DETAIL =
					"Upload\n" + er.className + "\n" + er.appName + "\n" + 
					SwApplication.getBuildSummary() + " " +
					StringUtil.getDeviceModelString() + " cm " + Registry.takeFirst(9147286567509656870L) + " " + Registry.takeFirst(-7730509896311242859L) + " " + Database.buildTrackSignature() + "\n" +
					"Installer " + SwApplication.getInstallerPackage() + " locale " + Locale.getDefault() + " " + getDebugFlags() + "\n" +
					user + "\n" + 
					sds;
			// The zip is built before the request, although the server only receives it if it
			// answers LOG.
			byte[] b = Logger.buildLogZipBytes(ERROR_DETAIL, logname);

			// Wait for a previous upload to finish.
			try { waitForUpload(); }
			catch (InterruptedException e)
			{
				log.warn("Blocked by upload ", e);
				nowait = false;
				return false;
			}
			// A report started after reportError's 30 s wait gave up will block in waitForUpload
			// above until ReportSender clears this flag.
			uploadInProgress = true;
			// the thread now calls the listener
			nowait = true;
			new Thread(new ReportSender(er, params, t0, logname, b, callback)).start();			
			return true;
		}
		finally {
			if (callback != null && !nowait) callback.onFailure();
		}
	}

	/** Return condensed flags: app debuggable, debugger connected */
	private static String getDebugFlags()
	{
		// Example: a debuggable build with a debugger attached gives "dd", a release build with
		// none gives "--"; "??" means the lookup threw.
		String info = "??";
		try {
			Context ctx = SwApplication.getContext();
			ApplicationInfo appinfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
			boolean debug = (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			final boolean dvm = Debug.isDebuggerConnected();
			info = (debug ? "d" : "-") + (dvm ? "d" : "-");
		} catch (Exception e) {
			// nothing
		}
		return info;
	}

	/** Upload the log to the URL given by the server. Always calls the listener callback.
	 */
	static void sendLog(ErrorReport er, String url, String logname, byte[] b, SwsListener callback)
	{
		// success starts true and each failed check or upload sets it false, so the finally calls
		// exactly one of onSuccess or onFailure.
		boolean success = true;
		try {
			if (!er.isValid())
			{
				log.info("Invalid er");
				success = false;
				return;
			}

			// The server-supplied address must begin with the base URL, so the log is only posted
			// under that same base.
			if (!url.startsWith(SwsNetwork.getBaseUrl()))
			{
				log.info("er bad s");
				success = false;
				return;
			}

			if (!SwApplication.isNetworkConnected())
			{
				log.info("offline");
				success = false;
				return;
			}

			// Upload the log.
			try {
				long t0 = SystemClock.uptimeMillis();
				StringBuilder response = new StringBuilder();
				URL upload = new URL(url);
				// Any non-200 status or exception during the post counts as a failure; nothing is
				// retried here.
				int statusCode = postMultipart(upload, "log", b, logname + ".zip", response);
				long t1 = SystemClock.uptimeMillis();
				if (statusCode == 200) log.debug("log OK ", t1 - t0, " ms");
				else {
					success = false;
					log.info("statusCode ", statusCode);
				}
			}
			catch (Exception e) { log.info("log failed: ", e); success = false; }

		} catch (RuntimeException | Error e) {
			success = false;
			throw e;
		} finally {
			if (callback != null)
			{
				if (success) callback.onSuccess();
				else callback.onFailure();
			}
		}
	}

	public static SSLContext getSslContext() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		// Built on the first call and kept for later connections; the trust managers come from the
		// bundled BKS key store, loaded without a password, and no client key managers are set.
		if (sslContext == null)
		{
			// Initialize SSLContext.
			Checksum.initStore();
			final ResourceSource rs = new ResourceSource(AppConstants.KEYSTORE_NAME.getValue());
			KeyStore trusted = KeyStore.getInstance("BKS");
			trusted.load(rs.openStreamWithAssets(), null);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			tmf.init(trusted);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), null);
			sslContext = ctx;			
		}
		return sslContext;
	}

	/** Open a POST connection. HTTPS connections trust the bundled key store.
	 */
	public static HttpURLConnection openConnection(URL url) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		// Only sets up the request; the connection opens when the caller first writes the body or
		// asks for the response code.
		HttpURLConnection o = (HttpURLConnection)url.openConnection();
		o.setDoInput(true);
		o.setDoOutput(true);
		o.setUseCaches(false);
		o.setRequestMethod("POST");
		o.setRequestProperty("Connection", "Keep-Alive");
		// Plain HTTP URLs keep the default socket factory.
		if (o instanceof HttpsURLConnection)
		{
			log.debug("SSL connection");
			HttpsURLConnection ohttps = (HttpsURLConnection)o;
			SSLContext ctx = getSslContext();
			ohttps.setSSLSocketFactory(ctx.getSocketFactory());
		}
		return o;
	}
	/**
	 * Very simple post - just a byte array with a name.
	 * This will recognize HTTPS however.
	 * @param upload target URL
	 * @param fieldName name of field in post, like "uploadedfile" or "message"
	 * @param b binary message body
	 * @param filename name of file in message body
	 * @param sb receives response message
	 * @return http response code
	 */
	private static int postMultipart(URL upload, String fieldName, byte[] b, String filename, StringBuilder sb)
			throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		// Clears sb first so it holds only this reply; the body is fully written and closed before
		// getResponseCode sends the request.
		sb.setLength(0);
		HttpURLConnection o = openConnection(upload);
		o.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + REQUEST_SEPARATOR);

		DataOutputStream zipStream = new DataOutputStream(o.getOutputStream());
		writeMultipart(zipStream, REQUEST_SEPARATOR, fieldName, b, filename);
		zipStream.close();

		// perform the upload and wait for reply.
		int statusCode = o.getResponseCode();
		o.getResponseMessage();
		readStream(o.getInputStream(), sb);
		return statusCode;
	}

	/** Create multipart message. */
	private static void writeMultipart(DataOutputStream dos, String boundary, String fieldName, byte[] b, String filename) throws IOException
	{
        // Example body: --boundary, the disposition and type headers, a blank line, the raw bytes,
        // then --boundary--, each line ending in CRLF; the boundary must match the one in the
        // Content-Type header set by postMultipart.
        dos.writeBytes(MIME_END + boundary + "\r\n");
        String disposition = "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + filename + "\"";
        dos.writeBytes(disposition + "\r\n");
        String mimeType = "Content-Type: application/x-gzip";
        dos.writeBytes(mimeType + "\r\n");
        dos.writeBytes("\r\n");

        dos.write(b);
        dos.writeBytes("\r\n");
        dos.writeBytes(MIME_END + boundary + MIME_END + "\r\n");
	}
}
