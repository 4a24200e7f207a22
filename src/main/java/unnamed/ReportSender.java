/*
 * Background task that posts the form fields of one error report to the request URL with the
 * report's signed id appended, parses the reply and tells the listener the outcome. A LOG reply
 * hands the zipped log to SwsNetwork.sendLog on this same thread, and sendLog then notifies the
 * listener itself. The finally block clears SwsNetwork.uploadInProgress, releasing callers waiting
 * in waitForUpload, but only after any log upload has finished.
 */
package unnamed;

import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

final class ReportSender implements Runnable {

	final ErrorReport er;
	final ArrayList<NameValuePair> params;
	final long t0;
	final String logname;
	final byte[] b;
	final SwsListener callback;
	
	ReportSender(ErrorReport er, ArrayList<NameValuePair> params, long t0, String logname, byte[] b, SwsListener callback) {
		this.er = er;
		this.params = params;
		this.t0 = t0;
		this.logname = logname;
		this.b = b;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		boolean success = false;
		boolean retry = false;
		try {
			String url = SwsNetwork.getRequestUrl() + "/" + er.getSignedId();
			int statusCode = -1;
			StringBuilder response = new StringBuilder();
			String firstLine = null;
			try {
				URL upload = new URL(url);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);

				HttpURLConnection o = SwsNetwork.openConnection(upload);
				entity.writeTo(o.getOutputStream());
				o.getOutputStream().close();
				statusCode = o.getResponseCode();
				o.getResponseMessage();

				// Did we redirect?
				URL redirected = o.getURL();
				// The exception is caught just below, so statusCode may already be 200 while
				// firstLine stays null; parse(null) then gives ERROR, which asks for a retry.
				if (! upload.getHost().equals(redirected.getHost())) throw new BaseRuntimeException("redirected? " + redirected + " != " + upload);

				firstLine = SwsNetwork.readStream(o.getInputStream(), response);
			} catch (Exception e) { SwsNetwork.log.info("erg failed: ", e); }

			long t1 = SystemClock.uptimeMillis();

			ReportResponse rr = null;
			if (statusCode == 200)
			{
				rr = ReportResponse.parse(firstLine);
				SwsNetwork.log.debug("er code ", rr.kind, " in ", t1 - t0, " ms");
			}
			else SwsNetwork.log.info("statusCode ", statusCode);

			if (rr != null) switch (rr.kind)
			{
			case OK:
				success = true;
				retry = false;
				break;
			case ERROR:
				success = false;
				retry = true;
				break;
			case LOG:
				// sendLog calls the listener itself
				success = false;
				retry = false;
				SwsNetwork.sendLog(er, rr.uploadUrl, logname, b, callback);
				break;
			default:
				SwsNetwork.log.fail("TODO ", rr.kind);
				success = false;
				retry = true;
				break;
			}
			else retry = true;
		} catch (RuntimeException | Error e) {
			success = false;
			retry = true;
			// The finally still sends onFailure before the exception leaves the thread.
			throw e;
		} finally {
			SwsNetwork.uploadInProgress = false;
			if (callback != null)
			{
				if (success) callback.onSuccess();
				// A LOG reply sets neither flag, so nothing is sent from here.
				if (retry) callback.onFailure();
			}
		}						
	}
}
