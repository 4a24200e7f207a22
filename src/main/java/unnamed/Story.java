/*
 * Defines the fixed set of story entries, each loading its text lines from a resource when the
 * enum initializes and carrying two flags persisted in the database. loadStories copies all stored
 * records onto the matching constants once, and the public lookups call it first so the flags
 * reflect the database. nextUnshown and hasPending choose the next story to present from those
 * flags. markShown and markUnlocked OR a flag into the stored record and then reload both flags,
 * so a flag once set is never cleared. The record's shouldBeShown column backs the in-memory shown
 * flag and its shown column backs the unlocked flag.
 */
package unnamed;

import android.content.res.Resources;

import com.garvinex.swords.R;

@SuppressWarnings("SpellCheckingInspection")
public enum Story
{
    INTRO(R.array.story_intro, true),
    FIRST_QUEST_WON(R.array.story_first_quest_won, true),
    SWORD_THREE(R.array.story_sword_three, true),
    FIRST_GEM(R.array.story_first_gem, true),
    MAP_1_COMPLETE(R.array.story_map_1_complete, true),
    MAP_2_START(R.array.story_map_2_start, true),
    SWORD_FOUR(R.array.story_sword_four, true),
    MAP_2_COMPLETE(R.array.story_map_2_complete, true),
    MAP_3_START(R.array.story_map_3_start, true),
    SWORD_FIVE(R.array.story_sword_five, true),
    MAP_3_COMPLETE(R.array.story_map_3_complete, true),
    MAP_4_START(R.array.story_map_4_start, true),
    MAP_4_PRE_FINAL(R.array.story_map_4_pre_final, true),
    MAP_4_COMPLETE(R.array.story_map_4_complete, true);


    static private final Logger log = new Logger(Story.class);

    /**
     * Guarded by the synchronized loadStories; it becomes true only after a full pass, so a pass
     * that throws is retried on the next call.
     */
    private static boolean storiesLoaded = false;

    /**
     * Reads every stored record and applies it to the constant with the same name, ignoring case;
     * records naming no constant are logged and skipped.
     */
    private static synchronized void loadStories()
    {
        if (!storiesLoaded)
        {
            Database db = new Database();
            for (Story2 sr : db.getSlotTable().loadAll())
            {
                // Uses findByName rather than byName, because byName calls loadStories and would
                // recurse before storiesLoaded is set.
                Story story = findByName(sr.name);
                if (story == null)
                {
                    log.warn("db references non-existent story ", sr.name);
                }
                else {
                    story.applyRecord(sr);
                }
            }

            storiesLoaded = true;
        }
    }

    public static Story byName(String name)
    {
        loadStories();
        return findByName(name);
    }

    /**
     * Linear, case-insensitive scan: "intro" finds INTRO, and an unknown or null name returns
     * null.
     */
    private static Story findByName(String name)
    {
        for (Story s : Story.values())
        {
            if (s.name().equalsIgnoreCase(name))
            {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns INTRO until its unlocked flag is set, then the first story in declaration order
     * that is flagged shown but not unlocked, or null when there is none.
     */
    public static Story nextUnshown()
    {
        loadStories();

        if (!INTRO.unlocked)
        {
            return INTRO;
        }
        else
        {
            // INTRO is also visited here, but by now it is unlocked, so the test skips it.
            for (Story story : Story.values())
            {
                if (story.isShown() && !story.unlocked)
                {
                    return story;
                }
            }
            return null;
        }
    }

    public static boolean hasPending()
    {
        loadStories();
        // True exactly when nextUnshown finds a story to present.
        return (nextUnshown() != null);
    }

    private final boolean repeatable;
    private String[] texts;
    /**
     * Mirrors the record's shouldBeShown column; set by markUnlocked.
     */
    private boolean shown;
    /**
     * Mirrors the record's shown column; set by markShown.
     */
    private boolean unlocked;

    /**
     * Tries a string array resource first and falls back to a single string wrapped in a
     * one-element array; if neither exists, FatalException aborts initialization of the enum.
     */
    Story(int id, boolean repeatable)
    {
        this.repeatable = repeatable;

        try
        {
            texts = StringUtil.getStringArray(id);
        }
        catch(Resources.NotFoundException ex1)
        {
            String str;
            try
            {
                str = StringUtil.getString(id);
            }
            catch(Resources.NotFoundException ex2)
            {
                throw new FatalException("Did not find story resource ",ex2);
            }

            texts = new String[1];
            texts[0] = str;
        }
    }

    public String[] getTexts()
    {
        return texts;
    }

    /**
     * The arguments are ORed into the record, so passing a flag's current value leaves that column
     * as it was and passing true sets it permanently.
     */
    private synchronized void saveFlags(boolean shown, boolean unlocked)
    {
        Database db = new Database();
        db.beginTransaction();
        try
        {
            Story2 sr = db.getSlotTable().findStory(name());
            sr.shouldBeShown |= shown;
            sr.shown |= unlocked;
            db.getSlotTable().saveStory(sr);

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
            // Reloads after endTransaction, so the in-memory flags match whatever the database
            // holds, including the old values if the transaction did not commit.
            loadFlags(db);
        }
    }

    private void loadFlags(Database db)
    {
        Story2 sr = db.getSlotTable().findStory(name());
        applyRecord(sr);
    }

    private void applyRecord(Story2 sr)
    {
        this.shown = sr.shouldBeShown;
        this.unlocked = sr.shown;
    }

    private boolean isShown()
    {
        return shown;
    }


    public void markShown()
    {
        // Sets the record's shown column, which reloads as the unlocked flag; the shown flag's own
        // column only receives its current value.
        saveFlags(this.shown, true);
        log.debug("Shown: ", this);

    }

    public void markUnlocked()
    {
        // Sets the record's shouldBeShown column, which reloads as the shown flag, making the
        // story eligible for nextUnshown.
        saveFlags(true, this.unlocked);
        log.debug("Unlocked: ", this);
    }

    public boolean isUnlocked()
    {
        // Loads first so a lookup made before any other story call still sees the stored flag.
        loadStories();
        return this.unlocked;
    }
}
