/*
 * Shows a fatal-error screen whose optional message and class name arrive as the "msg" and
 * "className" intent extras, and lets the user send a bug report or restart the game. onCreate
 * wires both buttons to listener objects holding this activity, and reportBug and restartGame are
 * the entry points those listeners can call. reportBug disables the report button, and onResume
 * reads that disabled state to switch the screen into its thank-you form. Any exception in setup
 * or reporting is logged and passed to SwApplication.handleFatalError.
 */
package com.garvinex.swords.screens;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import bugreport.BugReporter;
import util.DebugConfig;

/**
 * Screen that tells the user about a fatal error and offers to report it or restart the game.
 */
public class SwShowError extends Activity {
    /**
     * A tag string for LogCat.
     */
    private static final String TAG = SwShowError.class.getName();

    private String message;
    private String className;
    private Button reportBugButton;
    private Button restartBugButton;
    private TextView buildTimestampView;
    private TextView apologyView;

    /**
     * Set once a report has been sent so that repeated clicks, including ones arriving together
     * thanks to the synchronized method, send only one report.
     */
    private boolean bugReported = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate pid " + android.os.Process.myPid());
        try {
            setContentView(R.layout.error);

            // Either extra may be absent and then stays null; reportBug and the debug display both
            // check for null before using them.
            message = getIntent().getStringExtra("msg");
            className = getIntent().getStringExtra("className");

            reportBugButton = (Button) findViewById(R.id.reportBugButton);
            reportBugButton.setOnClickListener(new ReportBugClickListener(this));

            restartBugButton = (Button) findViewById(R.id.restartBugButton);
            restartBugButton.setOnClickListener(new RestartClickListener(this));

            buildTimestampView = (TextView) findViewById(R.id.buildTimestamp);

            apologyView = (TextView) findViewById(R.id.errorApology);

            // The build timestamp and raw error message are shown only in debug builds, so release
            // users see just the apology text.
            if (DebugConfig.isDebugEnabled()) {
                if (buildTimestampView != null) {
                    buildTimestampView.setText(SwApplication.getBuildTimestamp());
                }

                if (message != null) {
                    TextView messageView = (TextView) findViewById(R.id.errorMessage);
                    messageView.setText(message);
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "onCreate e " + e);
            SwApplication.handleFatalError();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The disabled report button is the marker that a report was already sent, so when the
        // screen comes back after reporting it hides the button, thanks the user and relabels
        // restart as OK.
        if (!reportBugButton.isEnabled()) {
            reportBugButton.setVisibility(View.GONE);
            apologyView.setText(R.string.error_thanks_for_report);
            restartBugButton.setText(android.R.string.ok);
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored on this screen
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }


    /**
     * Synchronized together with the bugReported check so that one report at most is sent however
     * many times it is called.
     */
    final synchronized void reportBug() {
        try {
            if (!bugReported) {
                Log.d(TAG, "reportBug");

                // For example, a className of "Combat" gives the subject "Bug: Combat", and a
                // missing className gives just "Bug".
                final String txtReportBugSubject = className != null ? "Bug: " + className : "Bug";
                BugReporter.reportBug(SwShowError.this, txtReportBugSubject, message);

                reportBugButton.setEnabled(false);
                bugReported = true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "reportBug e " + e);
            SwApplication.handleFatalError();
        }
    }


    final void restartGame() {
        Log.d(TAG, "restartGame");
        SwApplication.restartGame();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }
}
