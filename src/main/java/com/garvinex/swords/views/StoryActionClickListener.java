/*
 * Click handler that moves the story view one page back.
 */
package com.garvinex.swords.views;

import android.view.View;

class StoryActionClickListener implements View.OnClickListener {

    final SwStoryView storyView;

    StoryActionClickListener(SwStoryView storyView) {
        this.storyView = storyView;
    }

    @Override
    public void onClick(View v) {
        storyView.pageBackward();
    }
}
