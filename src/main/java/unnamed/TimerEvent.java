/*
 * Names the timer events and maps an index back to one by declaration order.
 */
package unnamed;

enum TimerEvent {
    JOIN_TIMER_DONE,
    VICTORY_TIMER_DONE,
    ;

    public static TimerEvent fromIndex(int value) {
        // The index is the ordinal, so reordering constants changes the mapping; an index outside
        // 0-1 throws ArrayIndexOutOfBoundsException.
        return TimerEvent.values()[value];
    }
}
