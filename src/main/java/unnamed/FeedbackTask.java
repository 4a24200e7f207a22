/*
 * Runs on a background thread to report feedback text as a FEEDBACK-level error through
 * SwsNetwork, logging how long the call took; any exception is logged as a warning.
 */
package unnamed;

import android.os.SystemClock;

final class FeedbackTask implements Runnable
{
final String feedbackText;

FeedbackTask( String feedback)
{
	feedbackText = feedback;
}

@Override
public void run()
{
	try 
	{
		long startTime = SystemClock.uptimeMillis();		
		SwsNetwork.reportError( LogLevel.FEEDBACK, "Feedback: " + feedbackText, null, false, null);		
		long endTime = SystemClock.uptimeMillis();
		ShareHelper.log.e( "sendFeedback er done in ", (endTime - startTime), " ms");
	} 
	catch( Exception e) 
	{
		ShareHelper.log.warn( "sendFeedback er failed ", e);
	}
}

}
