/*
 * Static accessors for game tuning values: raid odds, durations, player counts, hit points, and
 * energy drops and regeneration. Each call reads a field of GameConfigStore.getCachedConfig() at
 * that moment. Nothing is held here, so callers see new values once the cached config changes, and
 * two calls may read different configs.
 */
package unnamed;

public class GameSettings
{
  private static final Logger log = new Logger(GameSettings.class);

  public static float getRaidChallengeOdds()
  {
    return GameConfigStore.getCachedConfig().raidChallengeOdds;
  }

  public static float getEnergyDropOdds() {
    return GameConfigStore.getCachedConfig().energyDropOdds;
  }

  public static int getEnergyRegenPeriodSec() {
    return GameConfigStore.getCachedConfig().energyRegenPeriodSec;
  }

  public static float getRaidHardRaidOdds()
  {
    return GameConfigStore.getCachedConfig().raidHardRaidOdds;
  }

  public static float getRaidInsaneRaidOdds()
  {
    return GameConfigStore.getCachedConfig().raidInsaneRaidOdds;
  }

  /**
   * The min, the max and getRaidHardOddsIncrease are three separate config fields; nothing here
   * clamps or combines them.
   */
  public static int getRaidHardOddsIncreasePLevelMin()
  {
    return GameConfigStore.getCachedConfig().raidHardOddsIncreasePLevelMin;
  }

  public static int getRaidHardOddsIncreasePLevelMax()
  {
    return GameConfigStore.getCachedConfig().raidHardOddsIncreasePLevelMax;
  }

  public static float getRaidHardOddsIncrease()
  {
    return GameConfigStore.getCachedConfig().raidHardOddsIncrease;
  }

  public static int getRaidDurationNormal()
  {
    return GameConfigStore.getCachedConfig().raidDurationNormal;
  }

  public static int getRaidDurationHard()
  {
    return GameConfigStore.getCachedConfig().raidDurationHard;
  }

  public static int getRaidDurationInsane()
  {
    return GameConfigStore.getCachedConfig().raidDurationInsane;
  }

  public static float getRaidAvgNPlayersEasy()
  {
    return GameConfigStore.getCachedConfig().raidAvgNPlayersEasy;
  }

  public static float getRaidAvgNPlayersNormal() {
    return GameConfigStore.getCachedConfig().raidAvgNPlayersNormal;
  }

  public static float getRaidAvgNPlayersHard()
  {
    return GameConfigStore.getCachedConfig().raidAvgNPlayersHard;
  }

  public static float getRaidAvgNPlayersInsane()
  {
    return GameConfigStore.getCachedConfig().raidAvgNPlayersInsane;
  }

  /**
   * The hit-point adjust factors below are separate floats; this class never applies them to the
   * base values.
   */
  public static int getRaidPlayerBaseHp()
  {
    return GameConfigStore.getCachedConfig().raidPlayerBaseHp;
  }

  public static int getRaidBossBaselineHp()
  {
    return GameConfigStore.getCachedConfig().raidBossBaselineHp;
  }

  public static float getRaidPlayerHpGoliathAdjust() {
    return GameConfigStore.getCachedConfig().raidPlayerHpGoliathAdjust;
  }

  public static float getRaidPlayerHpGargoyleAdjust() {
    return GameConfigStore.getCachedConfig().raidPlayerHpGargoyleAdjust;
  }

  public static float getRaidPlayerHpSword45Adjust() {
    return GameConfigStore.getCachedConfig().raidPlayerHpSword45Adjust;
  }

  public static float getRaidPlayerHpHardAdjust() {
    return GameConfigStore.getCachedConfig().raidPlayerHpHardAdjust;
  }

  public static float getRaidPlayerHpInsaneAdjust() {
    return GameConfigStore.getCachedConfig().raidPlayerHpInsaneAdjust;
  }

  public static String getRsi()
  {
    return GameConfigStore.getCachedConfig().rsi;
  }

  /**
   * Delegates to findGameDay, which maps a long key to an int index; lookupByIndex maps an index
   * to getDayEndTime.
   */
  public static int lookupByKey(long key)
  {
    return GameConfigStore.getCachedConfig().findGameDay(key);
  }

  public static long lookupByIndex(int index)
  {
    return GameConfigStore.getCachedConfig().getDayEndTime(index);
  }
}
