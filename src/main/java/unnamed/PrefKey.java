/*
 * Lists the persisted settings, each with a fixed number from which its storage key "k<number>" is
 * built, and reads and writes each setting through PrefHelper. Callers therefore never handle raw
 * key strings. The number, not the constant's name or position, decides where a value lives, so
 * changing a number leaves the old value unread under its former key.
 */
package unnamed;

public enum PrefKey {

    DIFFICULTY_HARD(1),
    MUSIC_VOLUME(2),
    SOUND_VOLUME(3),
    NOTIFY_TAX(4),
    NOTIFY_EVENTS(5),
    USER_SELECTED_WEAPON(10),
    LIFETIME_N_QUESTS(11),
    LATEST_QUEST_UUID(12),
    GUIDE_ON(13),

    LIFETIME_N_RAIDS_SCOUTED(14),
    LIFETIME_N_RAIDS_JOINED(15),
    LIFETIME_N_RAIDS_DECLINED(16),

    BETA_ACCEPTED(21),
    LVL_OK(22),
    LVL_FAIL(23),
    BETA_UPGRADED(24),
    OLD_BUILD_WARNING_TIME(25),
    N_INTERSTITIAL_ADS(26),
    NTP_SYNC(27),
    TAX_BOOTSTRAP_DONE(28),
    FIRST_LAUNCH_VERSION_CODE(29),
    LOW_MEMORY_MODE(30),
    LOW_MEMORY_NOTICE(31),
    TAX_NOTIFICATION_T_LAST(32),
    TAX_NOTIFICATION_N_READY(33),
    DEPRECATED_SERVER_VERSION_CHECK_T(34),
    SERVER_MIN_CLIENT_VERSION_CODE(35),
    SERVER_GAME_CONFIG(36),
    USER_ACCOUNT_DISABLED(37),
    FLOORPLAN_DOWNLOAD_T_LAST(38),
    GL_WARNING_SHOWN(40),
    RATE_GAME_SHOWN(41),
    REPLAY_FOR_BLOCK_POTION_SHOWN(42),
    ACHIEVEMENTS_N_UNLOCKED_LAST_SHOWN(43),
    ACHIEVEMENTS_DO_NOT_SHOW(44),
    SWORD_LEVEL_FIX_DONE(45),
    LEADERBOARD_HINT_ALL_TIME_MAX_XP(46),
    LEADERBOARD_HINT_WEEKLY_XP_EARNED(47),
    LEADERBOARD_HINT_WEEKLY_N_VICTORIES(48),
    T_LAST_APP_LAUNCH(49),
    ER_N_UPLOADS(50),
    ER_TLAST_UPLOAD(51),
    ER_LAST_VERSION(52),

    PREF_KEY_RETRY_UNTIL(61),
    PREF_KEY_LAST_RESPONSE(62),
    PREF_KEY_MAX_RETRIES(63),
    PREF_KEY_RETRY_COUNT(64),
    PREF_KEY_VALIDITY_TIMESTAMP(65),


    SALE_LAST_LIFETIME_N_QUESTS(70),

    PREMIUM_SWORD_SUGGESTED_LAST_LIFETIME_N_QUESTS(71),

    GCM_REG_INFO(81),
    SERVER_USER_ME(82),
    OAUTH_ACCOUNT_NAME(83),
    DB_TRACK_ID(84),
    LEADERBOARD_MY_SCORES(85),

    AMAZON_IAP_USER_ID(90),
    AMAZON_IAP_PURCHASE_UPDATE_OFFSET(91),


    DEBUG_MIRROR_ASSETS(100),
    DEBUG_UNLOCK_ALL(101),
    DEBUG_ALWAYS_HIT(102),
    DEBUG_ONE_HIT_KILL(103),
    DEBUG_ONE_HIT_SUICIDE(104),
    DEBUG_NO_DAMAGE(105),
    DEBUG_FPS(106),
    DEBUG_NO_AUTO_LOW_MEMORY(107),
    DETAIL_LAST_SUCCESSFUL(120),
    CURRENCY_SANITY_CHECK(121),
    ;

    /**
     * Numbers must be unique across constants, since equal numbers would produce the same key and
     * share one stored value.
     */
    private final int value;
    private final String key;

    PrefKey(int value) {
        this.value = value;
        // E.g. NTP_SYNC(27) uses key "k27", which SecureStore hashes again before storage.
        this.key = "k" + value;
    }

    private String getKey() {
        return key;
    }

    public boolean readBoolean(boolean defaultValue) {
        return PrefHelper.readBoolean(getKey(), defaultValue);
    }

    /**
     * getInt, getString and setString pair with the readX and writeX methods under different
     * names; they all reach SecureStore through PrefHelper.
     */
    public int getInt(int defaultValue) {
        return PrefHelper.readInt(getKey(), defaultValue);
    }

    public long readLong(long defaultValue) {
        return PrefHelper.readLong(getKey(), defaultValue);
    }

    public float readFloat(float defaultValue) {
        return PrefHelper.readFloat(getKey(), defaultValue);
    }

    public String getString(String defaultValue) {
        return PrefHelper.readString(getKey(), defaultValue);
    }

    public void writeBoolean(boolean value) {
        PrefHelper.writeBoolean(getKey(), value);
    }

    public void writeInt(int value) {
        PrefHelper.writeInt(getKey(), value);
    }

    public void writeLong(long value) {
        PrefHelper.writeLong(getKey(), value);
    }

    public void writeFloat(float value) {
        PrefHelper.writeFloat(getKey(), value);
    }

    /**
     * NtpClock keeps its cached sample through this and getString on NTP_SYNC; a null value is
     * written as a null record rather than masked.
     */
    public void setString(String value) {
        PrefHelper.writeString(getKey(), value);
    }

    /**
     * The hash representation of the storage key.
     */
    public String getStorageKey() {
        // Applies the same hashing that getString and setString use, so the result is the row key
        // the value is actually stored under.
        return SecureStore.hashKey(getKey());
    }
}
