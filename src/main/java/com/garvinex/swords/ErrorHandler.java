/*
 * Turns messages posted to the application's main handler into a launch of the error screen.
 * handleMessage reads an ErrorNotice from the message object, copies its message and class name
 * into intent extras, and starts SwShowError through the application. Any exception along the way
 * is logged and swallowed, so a bad message cannot crash the handler.
 */
package com.garvinex.swords;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garvinex.swords.activity.SwShowError;

import unnamed.ErrorNotice;

class ErrorHandler extends Handler
	{
	final SwApplication app;

	ErrorHandler(SwApplication app)
		{
		this.app = app;
		}

	@Override
	public void handleMessage(Message msg)
		{
		try
			{
			Log.d("garvinex", "errorHandler");

			ErrorNotice notice = (ErrorNotice)msg.obj;
			Context context = SwApplication.getContext();

			Intent errorIntent = new Intent(context, SwShowError.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			errorIntent.putExtra("msg", notice.message);
			errorIntent.putExtra("className", notice.className);
			app.startActivity(errorIntent);
			}
		catch (Exception oops)
			{
			Log.e("garvinex", "errorHandler got " + oops);
			}
		}

	}
