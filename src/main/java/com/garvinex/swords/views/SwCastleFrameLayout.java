/*
 * Pairs a castle's quest button with its SwCastleDetailView. setQuest hands the castle to the
 * detail view and relabels the button, and updateTime only forwards the network time to the detail
 * view.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;

import com.garvinex.swords.R;

import unnamed.Castle;
import unnamed.NetworkTime;

public class SwCastleFrameLayout extends SwFrameLayout {

    private Castle castle;
    private int shownTextRes = 0;
    private SwButton questButton;
    private SwCastleDetailView detailView;

    public SwCastleFrameLayout(Context context) {
        super(context);
    }

    public SwCastleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwCastleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        questButton = (SwButton)findViewById(R.id.doQuestButton);
        detailView = (SwCastleDetailView)findViewById(R.id.castleDetail);
        questButton.setGreenFrame(false);
    }

    public void setQuest(Castle castle) {
        this.castle = castle;
        detailView.setCastle(castle);
        updateButtonText();
    }

    /**
     * Complete takes priority over locked, and play is the fallback. shownTextRes starts at 0, so
     * the first castle always sets the text, and later calls touch the button only when the
     * resource actually changes. A null castle does nothing.
     */
    private void updateButtonText() {
        if (castle != null) {
            final int newTextRes;
            if (castle.isComplete()) {
                newTextRes = R.string.replay;
            } else if (castle.isLocked()) {
                newTextRes = R.string.locked;
            } else {
                newTextRes = R.string.play;
            }
            if (shownTextRes != newTextRes) {
                shownTextRes = newTextRes;
                questButton.setText(shownTextRes);
                invalidate();
            }
        }
    }

    public void updateTime(NetworkTime t) {
        detailView.updateTime(t);
    }

}
