/*
 * Error screen that reads a message and a class name from the intent extras and offers two
 * buttons: one sends a bug report through ShareHelper and the other restarts the app. Back presses
 * are ignored, so the user leaves through these buttons. A disabled report button marks a report
 * as already sent, and the screen switches to a thank-you state when it resumes afterwards. Any
 * exception while building the screen exits the app.
 */
package com.garvinex.swords.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import unnamed.ShareHelper;
import unnamed.StringUtil;

/** Shows an error and allows for bug reporting. */
public final class SwShowError extends Activity {

  private static final String TAG = SwShowError.class.getName();

  private Button reportBugButton;
  private Button restartButton;
  private TextView buildTimestampView;
  private String errorMessage;
  private String className;
  private TextView apologyView;

  /**
   * Set once a report is sent; together with the synchronized reportBug it stops repeated clicks
   * from sending twice.
   */
  private boolean bugReported = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate pid " + android.os.Process.myPid());
    try {
      setContentView(R.layout.error);
      errorMessage = getIntent().getStringExtra("msg");
      className = getIntent().getStringExtra("className");
      reportBugButton = findViewById(R.id.reportBugButton);
      reportBugButton.setOnClickListener(new SwShowErrorOkListener(this));
      restartButton = findViewById(R.id.restartBugButton);
      restartButton.setOnClickListener(new SwShowErrorCancelListener(this));

      buildTimestampView = findViewById(R.id.buildTimestamp);
      apologyView = findViewById(R.id.errorApology);

      // The build summary and the raw message are filled in only in this branch; otherwise those
      // views keep what the layout defines.
      if (StringUtil.isRestrictedRegion()) {
        if (buildTimestampView != null) {
          buildTimestampView.setText(SwApplication.getBuildSummary());
        }
        if (errorMessage != null) {
          TextView message = findViewById(R.id.errorMessage);
          message.setText(errorMessage);
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "onCreate e " + e);
      SwApplication.exitApp();
    }
  }
  
  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only reportBug disables the button, so this branch runs on every resume after a report has
    // been sent.
    if (!reportBugButton.isEnabled()) {
      // Second time.
      reportBugButton.setVisibility(View.GONE);
      apologyView.setText(R.string.error_thanks_for_report);
      restartButton.setText(android.R.string.ok);
    }
  }

  // Don't allow exiting.
  @Override
  public void onBackPressed() {}
  
  @Override
  protected void onStop() {
    super.onStop();
    Log.d(TAG, "onStop");
  }

  final synchronized void reportBug() {
    try {
      // Guard against clicking more than once.
      if (!bugReported) {
        Log.d(TAG, "reportBug");
        String subject = "Bug";
        if (className != null) {
          // With className "Foo" the subject becomes "Bug: Foo"; without a class name it stays
          // "Bug".
          subject += ": " + className;
        }
        ShareHelper.reportBug(this, subject, errorMessage);
        // The button is disabled only after the report call returns without throwing; a failure
        // exits the app instead.
        reportBugButton.setEnabled(false);
        bugReported = true;
      }
    } catch (Exception e) {
      Log.e(TAG, "reportBug e " + e);
      SwApplication.exitApp();
    }
  }

  final void restartGame() {
    Log.d(TAG, "restartGame");
    SwApplication.restartApp();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "onPause");
  }
}
