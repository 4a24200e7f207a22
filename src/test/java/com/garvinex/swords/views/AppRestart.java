package com.garvinex.swords.views;

import java.lang.reflect.Field;
import java.util.Map;

import unnamed.Database;
import unnamed.Story;

/**
 * Test fixture: what a new process starts without: the open game.db, the preference cache read
 * from it, and the story flags loaded from it.
 */
final class AppRestart {

    static void restart() throws Exception {
        Database.release();
        ((Map<?, ?>) field(Class.forName("unnamed.SecureStore"), "cache").get(null)).clear();
        field(Story.class, "storiesLoaded").setBoolean(null, false);
        for (Story s : Story.values()) {
            field(Story.class, "shown").setBoolean(s, false);
            field(Story.class, "unlocked").setBoolean(s, false);
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
