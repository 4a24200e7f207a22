/*
 * Toggles the audio log from a check box. The shared StringUtil.showAudioLog flag sets the log
 * panel's visibility and decides whether the audio engine gets an AudioAssets logger.
 */
package unnamed;

import android.view.View;

class LogCheckListener implements View.OnClickListener {
    final CombatOverlay screen;

    LogCheckListener(CombatOverlay screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        StringUtil.showAudioLog = screen.logCheckBox.isChecked();
        screen.logPanel.setVisibility(StringUtil.showAudioLog ? View.VISIBLE : View.INVISIBLE);
        if (StringUtil.showAudioLog) {
            // Each check builds a new handler and AudioAssets; unchecking passes null instead.
            screen.audioEngine.setAudioLog(new AudioAssets(new LogMessageHandler(this)));
        } else {
            screen.audioEngine.setAudioLog((AudioAssets) null);
        }
    }

}
