package unnamed;

/** Settings enum for spawning special quests from a challenge dbQuest. */
public enum QuestSpawnMode {
  /**
   * A ChallengeQuest receives one of these as its final spawnMode at construction.
   */
  NO_SPECTRALS,
  EVERYTHING,
  ALL_BOSS,
  ALL_RUSH,
  RAID,
  MULTI_FRENZY;
}
