/*
 * Fixed time windows, each holding a text label such as 36 Hour.
 */
package unnamed;

enum TimeWindow {
    NONE("None")
    , HOUR_36("36 Hour")
    , DAY_4("4 Day");

    private final String label;
    private TimeWindow(String p_label) {
        label = p_label;
    }



}
