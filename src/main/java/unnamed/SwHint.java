/*
 * Defines a fixed table of in-game hints and decides from saved counters whether a hint should
 * appear now. Each hint has a text id, an optional button to point at, a showing limit and repeat
 * spacing. Each static hint is built during class initialization, and its constructor adds it to
 * allHints after asserting that its tag is unique. Per-hint state lives in PrefHelper under keys
 * formed from the tag: a shown count, a last-shown time and a do-not-show flag. Callers ask
 * shouldBeShown2, which combines isExhausted with getRepeatDelay and getTimeSinceShown. They then
 * report a showing through recordShownAsync.
 */
package unnamed;

import com.garvinex.swords.R;

import java.util.ArrayList;

/**
 * Magic-number warnings are suppressed because the hint table below passes its limits and seconds
 * as bare literals.
 */
@SuppressWarnings({"MagicNumber"})
public class SwHint {

    // The logger and allHints must stay declared above the hint fields, because static
    // initializers run in textual order. Each hint constructor uses log and register(), which
    // would meet null if these were moved below.
    private static Logger log = new Logger(SwHint.class);

    // registry of all hints in existence
    private static ArrayList<SwHint> allHints = new ArrayList<>();


    // Quest map
    public static SwHint selectCastleHint =
        new SwHint("selectCastle", R.string.hint_select_castle, 0, 3, 60, false, false);
    // After the text id come the button id (0 when there is none), the show limit, the repeat
    // seconds, then showHand and allowSkip. For mapZoom that means at most 2 showings, with the
    // second at least 300 seconds after the first.
    public static SwHint mapZoomHint =
        new SwHint("mapZoom", R.string.hint_map_zoom, 0, 2, 300, false, false);
    public static SwHint mapZoomRegionHint =
        new SwHint("mapZoomRegion", R.string.hint_map_zoom_region, 0, 2, 300, false, false);
    // A limit of 1 with 0 repeat seconds gives one immediate showing, after which the count
    // exhausts the hint.
    public static SwHint replayQuestHint =
        new SwHint("replayQuest", R.string.hint_replay_quest, 0, 1, 0, false, false);

    public static SwHint mapItemIconHint =
        new SwHint("mapItemIcon", R.string.hint_map_item_icon, 0, 2, 300, false, false);
    public static SwHint mapIntroTaxHint =
        new SwHint("mapIntroTax", R.string.hint_map_intro_tax, 0, 1, 0, false, false);
    public static SwHint mapTaxIsReadyHint =
        new SwHint("mapTaxIsReady", R.string.hint_map_tax_is_ready, 0, 2, 1800, false, false);
    public static SwHint mapAchievementsHint =
        new SwHint("mapAchievements", R.string.hint_map_achievements, R.id.achievementsButton, 1, 0,
                true, true);
    public static SwHint mapGuideHint =
        new SwHint("mapGuide", R.string.hint_map_guide, R.id.guideButton, 2, 120, true, true);
    public static SwHint mapGuideNLeftHint =
        new SwHint("mapGuideNLeft", R.string.hint_map_guide_X, 0, 1, 0, false, false);

    public static SwHint mapChallengeHint =
        new SwHint("mapChallenge", R.string.hint_map_challenge, 0, 1, 0, false, false);

    // With limit 3 and 3600 seconds, the wait before the second showing is 3600 and before the
    // third is 2 * 3600 = 7200, because getRepeatDelay scales by the count once n exceeds 1.
    public static SwHint mapScreenNameHint =
        new SwHint("mapScreenName", R.string.hint_map_multiplayer_unlocked, R.id.raidButton, 3, 3600,
            true, true);
    public static SwHint mapRaidHint =
        new SwHint("mapRaid", R.string.hint_map_raid, R.id.raidButton, 3, 1200,
                true, true);

    // Map leaderboard button
    public static SwHint mapLeaderboardHint =
        new SwHint("mapLeaderboard", R.string.hint_map_leaderboard, R.id.leaderboardButton, 1, 0,
                true, true);
    // -1 becomes Integer.MAX_VALUE, so these ranking hints never run out by count and keep a flat
    // 60-second spacing.
    public static SwHint mapRankedAllTimeHint =
        new SwHint("mapRankedAllTime", R.string.hint_map_ranked_all_time_X, R.id.leaderboardButton,
                -1, 60, true, true);
    public static SwHint mapRankedWeekXpHint =
        new SwHint("mapRankedWeekXp", R.string.hint_map_ranked_weekly_xp_X, R.id.leaderboardButton,
                -1, 60, true, true);
    public static SwHint mapRankedWeekVictoryHint =
        new SwHint("mapRankedWeekVictory", R.string.hint_map_ranked_weekly_victories_X,
                R.id.leaderboardButton, -1, 60, true, true);

    // Intro
    public static SwHint tutorialHint =
        new SwHint("tutorial", 0, 0, 1, 0, false, false);
    // The tutorial entries pass 0 as both text id and button id, yet they are still registered and
    // tracked by tag like the others.
    public static SwHint tutorialSpecialHint =
        new SwHint("tutorialSpecial", 0, 0, 1, 0, false, false);
    public static SwHint tutorialRaidHint =
        new SwHint("tutorialRaid", 0, 0, 1, 0, false, false);

    // Intro battle
    public static SwHint drawGestureHint =
        new SwHint("drawGesture", R.string.hint_draw_gesture_X, R.id.gestureIconsBasic, 1, 0,
                false, false);
    // Most battle intro hints below allow one showing with no delay, so each appears once and is
    // then exhausted.
    public static SwHint powerUpPaHint =
        new SwHint("powerUpPA", R.string.hint_power_up_pa, R.id.energyMeter, 1, 0, false, false);
    public static SwHint usePowerAttackHint =
        new SwHint("usePowerAttack", R.string.hint_use_power_attack, R.id.energyMeter, 1, 0,
                true, false);
    public static SwHint fastPowerAttackHint =
        new SwHint("fastPowerAttack", R.string.hint_fast_power_attack, R.id.energyMeter, 1, 0,
                false, false);
    public static SwHint energyResetHint =
        new SwHint("energyReset", R.string.hint_energy_reset, R.id.energyMeter, 1, 0, false, false);
    public static SwHint sharingHint =
        new SwHint("sharing", R.string.hint_sharing, R.id.shareButton, 1, 0, true, true);
    public static SwHint redAttacksHint =
        new SwHint("redAttacks", R.string.hint_red_attacks, R.id.gestureIconsBasic, 1, 0,
                false, false);
    public static SwHint rpsInfoStrongHint =
        new SwHint("rpsInfoStrong", R.string.hint_rps_info_strong, R.id.rpsComparison, 1, 0,
                false, false);
    public static SwHint rpsInfoWeakHint =
        new SwHint("rpsInfoWeak", R.string.hint_rps_info_weak, R.id.rpsComparison, 1, 0, false, false);
    public static SwHint rpsInfoNeutralHint =
        new SwHint("rpsInfoNeutral", R.string.hint_rps_info_neutral, R.id.rpsComparison, 1, 0,
                false, false);
    public static SwHint differentAttacksHint =
        new SwHint("differentAttacks", R.string.hint_different_attacks, R.id.gestureIconsBasic, 1, 0,
                false, false);
    public static SwHint swordPickerHint =
        new SwHint("swordPicker", R.string.hint_weapon_selector, R.id.weaponSelectorButton, 1, 0,
                true, false);
    public static SwHint swordIntroPickStrongHint =
        new SwHint("swordIntroPickStrong", R.string.hint_weapon_intro_pick_strong, 0, 1, 0,
                false, false);
    // The tag string, not the field name, forms the stored preference keys, so changing a tag
    // detaches the hint from counts already saved under the old tag.
    public static SwHint speedIntroHint =
        new SwHint("speedInto", R.string.hint_speed_intro, 0, 1, 0, false, false);
    public static SwHint ultraBlockIntroHint =
        new SwHint("ultraBlockIntro", R.string.hint_ultra_block_intro, 0, 1, 0, false, false);
    public static SwHint xpIntroHint =
        new SwHint("xpIntro", R.string.hint_xp_intro, 0, 1, 0, false, false);
    public static SwHint combatEnergyIntroHint =
        new SwHint("combatEnergyIntro", R.string.hint_combat_energy_intro, 0, 1, 0, false, false);
    // Text ids may be shared, as here with playerBlockBasicHint; only tags must be unique.
    public static SwHint blockBasicClickHint =
        new SwHint("blockBasicClick", R.string.hint_player_block_basic, 0, 1, 0, false, false);
    public static SwHint drawSpecialClickHint =
        new SwHint("drawSpecialClick", R.string.hint_draw_special, R.id.gestureIconsSpecial, 1, 0,
                false, false);
    // Limit 2 with 0 seconds means the second showing can follow the first at once, and then the
    // hint is exhausted.
    public static SwHint mustBlockGoliathHint =
        new SwHint("mustBlockGoliath", R.string.hint_must_block_goliath, 0, 2, 0, false, false);

    // Battle: Opponent item use
    public static SwHint opponentSpeedUseNowHint =
        new SwHint("opponentSpeedUseNow", R.string.hint_opponent_speed_use_now, R.id.potionButton,
                -1, 60, true, true);
    public static SwHint opponentSpeedWarnHint =
        new SwHint("opponentSpeedWarn", R.string.hint_opponent_speed_warn, R.id.potionButton,
                -1, 60, true, true);
    // isExhausted never reaches a limit of 0, so this hint keeps coming back every 60 seconds, and
    // setDoNotShow(true) on it is flagged by the assertion there.
    public static SwHint opponentSpeedWarnLockedHint =
        new SwHint("opponentSpeedWarnLocked", R.string.hint_opponent_speed_warn_locked,
                0, 0, 60, false, false);
    public static SwHint opponentGhostUseNowHint =
        new SwHint("opponentGhostUseNow", R.string.hint_opponent_ghost_use_now, R.id.potionButton,
                -1, 60, true, true);
    public static SwHint opponentGhostWarnHint =
        new SwHint("opponentGhostWarn", R.string.hint_opponent_ghost_warn, R.id.potionButton,
                -1, 60, true, true);
    public static SwHint opponentGhostWarnLockedHint =
        new SwHint("opponentGhostWarnLocked", R.string.hint_opponent_ghost_warn_locked,
                0, 0, 60, false, false);

    // Battle: Ghost
    public static SwHint spectralWeaponMissHint =
        new SwHint("spectralWeaponMiss", R.string.hint_spectral_weapon_miss, 0, -1, 60, false, false);
    // These ghost hints also pass 0 as the limit, so only the 30-second spacing holds them back.
    public static SwHint ghostDontPowerAttackHint =
        new SwHint("ghostDontPowerAttack", R.string.hint_ghost_dont_power_attack, 0, 0, 30, false,
                false);
    public static SwHint ghostNextDontPowerAttackHint =
        new SwHint("ghostNextDontPowerAttack", R.string.hint_ghost_next_dont_power_attack, 0, 0, 30,
                false, false);
    public static SwHint ghostDontSwitchSwordsHint =
        new SwHint("ghostDontSwitchSwords", R.string.hint_ghost_dont_switch_swords, 0, 0, 30, false,
                false);
    public static SwHint ghostNextDontSwitchSwordsHint =
        new SwHint("ghostNextDontSwitchSwords", R.string.hint_ghost_next_dont_switch_swords, 0, 0, 30,
                false, false);


    // potions
    public static SwHint potionPickerHint =
        new SwHint("potionPicker", R.string.hint_potion_selector, R.id.potionButton, 2, 60, true, true);

    public static SwHint swordAdviceHint =
        new SwHint("swordAdvice", R.string.hint_weapon_advice, 0, 2, 300, false, false);
    public static SwHint swordAdvicePickStrongHint =
        new SwHint("swordAdvicePickStrong", R.string.hint_weapon_advice_pick_strong, 0, 2, 300,
                false, false);
    // With an unlimited count and 0 repeat seconds, shouldBeShown2 is true on every call unless
    // do-not-show is set or the clock has moved backwards.
    public static SwHint suggestPremiumHint =
        new SwHint("suggestPremium", R.string.hint_suggest_premium_X, 0, -1, 0, false, false);

    // Hints about battle moves
    public static SwHint drawSpecialHint =
        new SwHint("drawSpecial", R.string.hint_draw_special, R.id.gestureIconsSpecial, 4, 180,
                false, false);
    // Limit 4 at 120 seconds gives waits of 120, 240 and 360 seconds before showings two to four.
    public static SwHint playerBlockBasicHint =
        new SwHint("playerBlockBasic", R.string.hint_player_block_basic, 0, 4, 120, false, false);
    public static SwHint playerBlockStunHint =
        new SwHint("playerBlockStun", R.string.hint_player_block_stun, 0, 2, 120, false, false);
    public static SwHint playerPerfectBlockHint =
        new SwHint("playerPerfectBlock", R.string.hint_perfect_block, 0, 1, 0, false, false);
    public static SwHint specialStunHint =
        new SwHint("specialStun", R.string.hint_special_stun, 0, 2, 120, false, false);

    public static SwHint weaponIsWeakHint =
        new SwHint("weaponIsWeak", R.string.hint_sword_is_weak, R.id.weaponSelectorButton, -1, 30,
                true, false);

    public static SwHint hpLowUsePotionHint =
        new SwHint("hpLowUsePotion", R.string.hint_hp_low, R.id.potionButton, -1, 60, true, true);
    public static SwHint hpLowBuyPotionHint =
        new SwHint("hpLowBuyPotion", R.string.hint_hp_low_buy, R.id.potionButton, -1, 60, true, true);

    // Limit 4 at 60 seconds gives waits of 60, 120 and 180 seconds between the four showings.
    public static SwHint hitArmorHint =
        new SwHint("hitArmor", R.string.hint_armor, 0, 4, 60, false, false);
    public static SwHint hitWeaponHint =
        new SwHint("hitWeapon", R.string.hint_blocked_by_weapon, R.id.gestureIconsBasic, 4, 30,
                false, false);

    public static SwHint weakVsArmorHint =
        new SwHint("weakVsArmor", R.string.hint_weak_vs_armor, R.id.gestureIconsBasic, 2, 300,
                false, false);
    public static SwHint elementalBlockHint =
        new SwHint("elementalBlock", R.string.hint_elemental_block, 0, 1, 0, false, false);

    public static SwHint mercyWeaponHint =
        new SwHint("mercyWeapon", R.string.hint_mercy_weapon_X, R.id.weaponSelectorButton,
                -1, 0, true, true);
    // Limit 4 with 0 repeat seconds still gives n * 0 = 0, so all four showings can come back to
    // back.
    public static SwHint useGemNowHint =
        new SwHint("useGemNow", R.string.hint_use_gem_now, R.id.gemButton, 4, 0, true, true);

    // Raid
    public static SwHint raidPlayerStatsHint =
        new SwHint("raidPlayerStats", R.string.hint_player_stats, R.id.multiplayerButton, 1, 0,
                true, false);
    public static SwHint raidDamageHint =
        new SwHint("raidDamage", R.string.hint_raid_damage, 0, 1, 0, false, false);
    // 30 * 60 is 1800 seconds; with limit 3, the third showing waits 2 * 1800 = 3600.
    public static SwHint raidMissingSwordHint =
        new SwHint("raidMissingSword", R.string.hint_raid_missing_sword, 0, 3, 30 * 60,
                false, false);
    public static SwHint raidMissingGemHint =
        new SwHint("raidMissingGem", R.string.hint_raid_missing_gem, 0, 3, 30 * 60, false, false);
    public static SwHint raidNeedGemHint =
        new SwHint("raidNeedGem", R.string.hint_raid_need_gem, R.id.gemButton, 3, 30 * 60,
                true, true);


    // Challenge Castle

    public static SwHint challengeIntroHint =
        new SwHint("challengeIntro", R.string.tutorial_challenge, 0, 1, 0, false, false);

    public static SwHint challengeBossHint =
        new SwHint("challengeBoss", R.string.tutorial_challenge_boss, 0, 1, 0, false, false);

    public static SwHint challengeDetailHint =
        new SwHint("challengeDetail", R.string.challenge_rules, 0, 1, 0, false, false);

    // has showHand
    public static SwHint challengeTweetHint =
        new SwHint("challengeTweet", R.string.hint_challenge_tweet, R.id.multiroomCastleTweetButton, 2,
                12 * 60 * 60, true, true);


    // ----  Implementation  ---------------------------------------------------------------------

    private static final SwHint[] tutorialHints = {
            tutorialHint,
            tutorialSpecialHint,
            drawGestureHint,
            powerUpPaHint,
            usePowerAttackHint,
            energyResetHint,
            sharingHint,
            redAttacksHint,
            rpsInfoStrongHint,
            differentAttacksHint,
            swordPickerHint,
            swordIntroPickStrongHint,
            mustBlockGoliathHint,
            potionPickerHint,
            swordAdviceHint,
            swordAdvicePickStrongHint,
            drawSpecialHint,
            playerBlockBasicHint,
            playerBlockStunHint,
            playerPerfectBlockHint,
            specialStunHint,
            weaponIsWeakHint,
            hitArmorHint,
            hitWeaponHint,
            selectCastleHint,
            mapZoomHint,
            mapZoomRegionHint,
            replayQuestHint,
    };

    // hint-specific keys and defaults associated with this hint
    private final String tag;  // used to construct pref keys

    public final int textResId;      // string resource id of hint text

    public final int buttonResId;    // resource id of button being pointed to, or 0
    // The stored value is mapped: -1 arrives here as Integer.MAX_VALUE, while 0 is kept as 0,
    // which isExhausted treats as no count limit at all.
    public final int maxTimesShown;  // maximum number of showings, given as -1 for unlimited
    // This is the base spacing, which getRepeatDelay multiplies by the showing count for limited
    // hints.
    private final int repeatSeconds;     // seconds between repeat showings
    public final boolean showHand;   // whether to show the hand
    public final boolean allowSkip;  // whether to allow skip for this hint

    public final SwHint nextHint;    // next hint to chain to; always null here

    // The constructor is called only from the static hint fields, so its checks and registration
    // happen once per hint during class initialization.
    private SwHint(String tag, int textResId, int buttonId,
                   int maxTimesShown, int repeatSeconds,
                   boolean showHand, boolean allowSkip) {
        // The pairing of allowSkip true with showHand false is reported as a failure; every table
        // entry keeps showHand true wherever allowSkip is true.
        log.failIf(allowSkip && !showHand, "SwHint allowSkip without showHand");

        this.tag = tag;
        this.textResId = textResId;

        this.buttonResId = buttonId;
        // -1 is the callers' unlimited marker; mapping it to Integer.MAX_VALUE lets the count
        // comparison in isExhausted work without a special case, while getRepeatDelay checks for
        // it explicitly.
        this.maxTimesShown = maxTimesShown == -1 ? Integer.MAX_VALUE : maxTimesShown;
        this.repeatSeconds = repeatSeconds;
        this.showHand = showHand;
        this.allowSkip = allowSkip;
        this.nextHint = null;

        // Any other negative limit survives the mapping and fails this check; for example, -2
        // stays -2.
        log.assertTrue(this.maxTimesShown >= 0, "bad maxTimesShown ", maxTimesShown);
        register();
    }

    // This is a linear scan comparing tags with equals, so registering N hints costs about N * N /
    // 2 comparisons in all.
    private synchronized void register() {
        for (SwHint hint : allHints) {
            log.assertFalse(tag.equals(hint.tag), this, " duplicate hintTag");
        }
        allHints.add(this);
    }

    // Each hint has three preference keys; for example, tag mapZoom gives mapZoom_nTimesShown,
    // mapZoom_doNotShow and mapZoom_tLastShown.
    private final String timesShownKey() { return tag + "_nTimesShown"; }
    private final String doNotShowKey() { return tag + "_doNotShow"; }
    private final String lastShownKey() { return tag + "_tLastShown"; }


    // Returns true if it's a good time to show this hint
    public boolean shouldBeShown2() {
        boolean show = false;
        // A hint shows when it is not exhausted and at least getRepeatDelay seconds have passed. A
        // never-shown hint has a last time of 0, so its elapsed time counts from the epoch and far
        // exceeds any delay in the table.
        if (!isExhausted() && !(getTimeSinceShown() < getRepeatDelay())) {
            log.debug("shouldBeShown() true: ", this);
            show = true;
        }
        return show;
    }

    // Returns true if this hint is exhausted
    private boolean isExhausted() {
        // A hint is exhausted when its do-not-show flag is set, or when it has a nonzero limit and
        // has been shown at least that many times.
        return (isDoNotShow() || (maxTimesShown != 0 && getTimesShown() >= maxTimesShown));
    }

    // Returns seconds to delay before showing next repeat
    public float getRepeatDelay() {
        int n = getTimesShown();
        // Before the first and second showings (n of 0 or 1) the base delay applies; for example,
        // 120 seconds for playerBlockBasic.
        if (n <= 1) {
            return repeatSeconds;
        } else if (maxTimesShown == 0 || maxTimesShown == Integer.MAX_VALUE) {
            // Hints with no count limit, whether given as 0 or -1, keep the flat delay, so it does
            // not grow with the count.
            return repeatSeconds;
        }
        // Limited hints back off linearly: drawSpecial, with 180 base seconds, waits 360 at n = 2
        // and 540 at n = 3.
        return (float) (n * repeatSeconds);
    }

    // A missing key reads as 0, so a hint with no stored data counts as never shown.
    public int getTimesShown() { return PrefHelper.getInt(timesShownKey(), 0); }

    public boolean isNeverShown() { return getTimesShown() == 0; }

    public float getTimeSinceShown() {
        // A missing timestamp reads as 0, which makes the result the seconds since the Unix epoch.
        // The millisecond difference is divided by 1000.0f, so the result is fractional seconds
        // held in a float.
        long lastTime = PrefHelper.getLong(lastShownKey(), 0);
        return (System.currentTimeMillis() - lastTime)  / 1000.0f;
    }

    // Exhausted hints are skipped, so a limited hint's count stops at its limit and a do-not-show
    // hint keeps its last timestamp.
    public void recordShownAsync() {
        if (!isExhausted()) {
            // The writes happen on a new thread, time first and then count, so a read right after
            // this call may still see the previous values.
            new Thread(new HintShownTask(this)).start();
        }
    }

    public void markLastShown() { PrefHelper.setLong(lastShownKey(), System.currentTimeMillis()); }

    public void incrementTimesShown() {
        // This reads the stored count and then writes it back, adding one to whatever
        // getTimesShown returned.
        PrefHelper.setInt(timesShownKey(), getTimesShown() + 1);
    }

    public boolean isDoNotShow() { return PrefHelper.getBoolean(doNotShowKey(), false); }

    public void setDoNotShow(boolean doNoShow) {
        // Setting the flag on a hint whose stored limit is 0 is reported; clearing the flag is
        // never checked.
        log.assertFalse(doNoShow && maxTimesShown == 0,
                "setDoNotShow true with maxTimesShown 0? ", this);
        PrefHelper.setBoolean(doNotShowKey(), doNoShow);
    }
    @Override
    public String toString() {
        // Each call reads three stored values at call time, so logging a hint touches the
        // preferences three times.
        return tag + " doNotShow " + isDoNotShow()
                + " nTimes " + getTimesShown()
                + " timeSinceShown " + getTimeSinceShown()
                ;
    }
}
