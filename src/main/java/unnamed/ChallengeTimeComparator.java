/*
 * Orders challenge quests by ascending end time, breaking ties by id hash code; the long
 * difference is reduced to its sign.
 */
package unnamed;

import java.util.Comparator;

final class ChallengeTimeComparator implements Comparator {
  @Override
  public int compare(Object a, Object b) {
    return compareChallenges((ChallengeQuest)a, (ChallengeQuest)b);
  }

  public int compareChallenges(ChallengeQuest a, ChallengeQuest b) {
    long diff = a.getEndTime() - b.getEndTime();
    return diff < 0 ? -1 : diff > 0 ? 1 : Integer.compare(a.getId().hashCode(), b.getId().hashCode());
  }
}
