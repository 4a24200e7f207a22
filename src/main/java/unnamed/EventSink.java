/*
 * Callback that receives timed events such as track events and end-of-clip events.
 */
package unnamed;

public interface EventSink {
    void accept(TimedEvent event);
}
