/*
 * Maps wall-clock milliseconds to game day and week indexes, and maps indexes back to day-end
 * times. GameSettings is consulted first in both directions. When it has no entry, the code
 * derives the answer from the week-0 start constant with Calendar arithmetic in the Pacific zone,
 * treating 21:00 as the day's end. A GameTime instance holds a timestamp together with its day
 * index and derives its week number, day-of-week, week start, week end, and elapsed and remaining
 * time from those two values.
 */
package unnamed;

import com.garvinex.common.json.SwServerGameConfig;

import java.util.Calendar;
import java.util.Date;

public class GameTime {
    private static final Logger log = new Logger(GameTime.class);

    public static long getDayEndByIndex(int gameDay)
    {
        // A lookup result of 0 means no configured end. In the fallback, day 0 takes the week-0
        // constant plus one day minus 32400000 ms, and the clock fields are then forced to
        // 21:00:00.000 on that Pacific date.
        long tEnd = GameSettings.lookupByIndex(gameDay);
        if (tEnd == 0) {
            // synthesize value
            Calendar cal = Calendar.getInstance(StringUtil.pacificTimeZone);
            cal.setTime(new Date(1388898000000L +(gameDay+1)*86400000L -32400000L));
            cal.set(Calendar.HOUR_OF_DAY, 21);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            tEnd = cal.getTime().getTime();
        }
        return tEnd;
    }

    public static long getPreviousDayEnd(int gameDay)
    {
        return getDayEndByIndex(gameDay -1);
    }

    public static long getWeekEndByIndex(int gameWeek)
    {
        // The last day of week w has index 7w+6, so week 2 ends when day 20 ends.
        return getDayEndByIndex((gameWeek*7) +6);
    }
    
    public static GameTime fromAtm(NetworkTime atmTime)
    {
        if (atmTime == null)
            return null;
        return fromMillis(atmTime.value);
    }
    
    public static GameTime fromMillis(long timeMillis)
    {
        // Times earlier than the week-0 constant throw before any lookup is made.
        if (timeMillis < 1388898000000L)
            throw new IllegalArgumentException("createGameTime before T_START_WEEK_0: " +timeMillis);
        int gameDay = GameSettings.lookupByKey(timeMillis);
        if (gameDay == SwServerGameConfig.GAME_DAY_NOT_FOUND)
        {
            Date thisFool = new Date(timeMillis);
            Calendar cal = Calendar.getInstance(StringUtil.pacificTimeZone);
            cal.setTime(thisFool);
            cal.set(Calendar.HOUR_OF_DAY, 21);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date todaysRollover = cal.getTime();
            // An instant exactly at 21:00:00.000 counts as after the rollover, so it belongs to
            // the next game day.
            boolean afterRollover = !thisFool.before(todaysRollover);
            // Both branches land on 09:00 Pacific. After today's 21:00 rollover, adding 12 hours
            // reaches 09:00 on the next date; before it, subtracting 12 hours reaches 09:00 on the
            // same date. The game day is then the number of whole days from the week-0 constant to
            // that instant.
            long nextRollover = afterRollover ? (todaysRollover.getTime() +43200000L) : (todaysRollover.getTime() -43200000L);
            long dayT = (nextRollover -1388898000000L) / 86400000L;
            gameDay = (int)dayT;
        }
        return new GameTime(timeMillis, gameDay);
    }

    public final long t;
    public final int gameDay;

    public int getWeek()
    {
        // Weeks are seven consecutive day indexes, so gameDay 15 gives week 2 and, below,
        // day-of-week 1.
        return gameDay / 7;
    }

    public int getDayOfWeek()
    {
        return gameDay % 7;
    }

    // t of first ms after previous end
    public long getWeekStart()
    {
        // For day 15 (week 2, day 1) this is the end of day 13, the last day of week 1. The week
        // therefore starts right after that end.
        return getPreviousDayEnd(gameDay -getDayOfWeek());
    }

    public long getWeekEnd()
    {
        return getDayEndByIndex(gameDay +6 -getDayOfWeek());
    }

    public long getElapsedInWeek() {
        return t -getWeekStart();
    }

    public long getRemainingInWeek() {
        return getWeekEnd() -t;
    }

    private GameTime(long unixTime, int day) {
        t = unixTime;
        gameDay = day;
    }

    @Override
    public String toString() {
        return "t " +t+ " day " +gameDay+ " week " +getWeek()+ " dayOfWeek " +getDayOfWeek();
    }
}
