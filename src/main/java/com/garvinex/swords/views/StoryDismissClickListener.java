/*
 * Click handler that hides the story view's tap hint and then turns to the next page.
 */
package com.garvinex.swords.views;

import android.view.View;

class StoryDismissClickListener implements View.OnClickListener {

    final SwStoryView storyView;

    StoryDismissClickListener(SwStoryView storyView) {
        this.storyView = storyView;
    }

    @Override
    public void onClick(View v) {
        storyView.tapHint.setVisibility(View.INVISIBLE);
        storyView.pageForward();
    }
}
