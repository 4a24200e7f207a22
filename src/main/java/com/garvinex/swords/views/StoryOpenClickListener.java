/*
 * Click handler that opens the app store through ShareHelper, using the context given at
 * construction rather than the clicked view's.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.view.View;

import unnamed.ShareHelper;

class StoryOpenClickListener implements View.OnClickListener {

    final SwStoryView storyView;
    final Context context;


    StoryOpenClickListener(SwStoryView storyView, Context context) {
        this.storyView = storyView;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ShareHelper.openAppStore(context);
    }
}
