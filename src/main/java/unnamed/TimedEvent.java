/*
 * A time-stamped event: a type, plus an optional sound and volume, a clip reference or a special
 * name, built only through the static factories. Events order by time, which EventTrack relies on
 * when sorting. play enqueues the sound when there is one and otherwise does nothing.
 */
package unnamed;

public class TimedEvent implements Comparable {
    public float time;
    public EventType type;
    public SoundEffect sound;
    public float volume;
    public AnimClip clip;
    public String specialName;

    @Override
    public int compareTo(Object o) {
        // Raw Comparable, so comparing against anything other than a TimedEvent throws
        // ClassCastException.
        return compareTime((TimedEvent) (TimedEvent) o);
    }

    public static TimedEvent soundEvent(
            float time, String fileName, float volume) {
        TimedEvent event = new TimedEvent();

        event.type = EventType.SOUND;
        event.time = time;
        event.sound = SoundEffect.forName(fileName);
        event.volume = volume;
        return event;
    }

    public static TimedEvent endOfClipEvent(AnimClip clip) {
        TimedEvent event = new TimedEvent();
        // Time is left at 0, since this event is sent straight to a sink rather than stored on a
        // track.
        event.type = EventType.END_OF_CLIP;
        event.clip = clip;
        return event;
    }

    static TimedEvent typedEvent(
            EventType type, float time, float volume) {
        TimedEvent event = new TimedEvent();
        event.type = type;
        event.time = time;
        event.volume = volume;
        // No sound, so play on a typed event does nothing.
        event.sound = null;
        return event;
    }

    public static TimedEvent specialEvent(float time, String special) {
        TimedEvent event = new TimedEvent();
        event.type = EventType.SPECIAL;
        event.time = time;
        event.specialName = special;
        return event;
    }

    private TimedEvent() {}

    public final void play() {
        if (this.sound != null) {
            this.sound.enqueue(this.volume);
            return;
        }
    }

    public final int compareTime(TimedEvent event) {
        // Float.compare orders -0.0 before 0.0 and NaN after every other value, so sorting stays
        // consistent.
        return Float.compare(this.time, event.time);
    }
}
