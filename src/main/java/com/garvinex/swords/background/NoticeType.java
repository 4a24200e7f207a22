package com.garvinex.swords.background;

import com.garvinex.swords.R;

import unnamed.Logger;

/**
 * Each type has its notification id and title and text resources.
 */
public enum NoticeType {
    NOTICE_TEAMWORK_AWARD(26, R.string.notice_teamwork_award_title, R.string.notice_teamwork_award_text),
    NOTICE_TAX_READY_TO_COLLECT(4, R.string.notice_tax_ready_title, R.string.notice_tax_ready_text),
    /**
     * Zero resource ids: this type gets its title and text passed in by the caller.
     */
    NOTICE_EVENT_REMINDER(5, 0, 0)
    ;

    final int titleResId;
    final int textResId;
    final int notificationId;

    /**
     * Note the order: id first, then title and text resources.
     */
    NoticeType(int notificationId, int titleResId, int textResId) {
        // Its own logger: SwNotifications' static init reads these constants, so using its log here
        // left them null there when a notice type was touched first.
        new Logger(NoticeType.class).check(notificationId < 1000, "bad id ", notificationId);
        this.notificationId = notificationId;
        this.titleResId = titleResId;
        this.textResId = textResId;
    }
}
