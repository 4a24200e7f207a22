/*
 * An event track keeps TimedEvents sorted by time and mirrors their times into the inherited times
 * array so indexAt can search them. dispatchRange fires the events after one time and up to
 * another, wrapping around the track end when the range runs backwards. Sound events play
 * themselves, and other events go to the sink.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public class EventTrack extends TimeTrack {
    private static Logger log;
    public ArrayList<TimedEvent> events;

    static {
        log = new Logger(EventTrack.class);
    }

    public EventTrack(String name, int count) {
        super(name, count);
        this.events = new ArrayList();
    }

    public boolean containsType(EventType type) {
        for (TimedEvent event : this.events) {
            if (event.type == type) {
                return true;
            }
        }
        return false;
    }

    public void addSounds(String[] sounds) {
        // Pairs sounds[i] with times[i], so times must already hold at least sounds.length
        // entries; the events are appended without sorting.
        for (int i = 0; i < sounds.length; i += 1) {
            this.events.add(TimedEvent.soundEvent(
                    ((float)this.times[i]), sounds[i], 1f));
        }
    }

    public void addEvent(TimedEvent event) {
        this.events.add(event);
        // Re-sorts by time after every insert and rebuilds times to match, so times[i] is always
        // events.get(i).time; each add also raises sampleCount by one.
        Collections.sort(this.events);
        float[] times = new float[this.events.size()];
        for (int i = 0; i < this.events.size(); i += 1) {
            times[i] = ((TimedEvent)this.events.get(i)).time;
        }
        this.times = times;
        this.sampleCount += 1;
    }

    public void addHit(float time, float volume) {
        this.addEvent(TimedEvent.typedEvent(EventType.HIT, time, volume));
    }

    public void addPain(float time, float volume) {
        this.addEvent(TimedEvent.typedEvent(EventType.PAIN, time, volume));
    }

    public void addEffort(float time, float volume) {
        this.addEvent(TimedEvent.typedEvent(EventType.EFFORT, time, volume));
    }

    public void addChallenge(float time, float volume) {
        this.addEvent(TimedEvent.typedEvent(EventType.CHALLENGE, time,
                volume));
    }

    public void addFootstep(float time, float volume) {
        this.addEvent(TimedEvent.typedEvent(EventType.FOOTSTEP, time,
                volume));
    }

    public void addSound(float time, String completer, float volume) {
        this.addEvent(TimedEvent.soundEvent(time, completer, volume));
    }

    public void dispatchRange(float tMinExcl, float tMaxIncl, EventSink sink){
        if(this.sampleCount == 0) {
            return;
        }

        // indexAt gives the index of the last event at or before a time, or -1 before the first.
        // With times [0.1, 0.5, 0.9], the range (0.2, 0.6] gives i = 0 and i2 = 1, so only the 0.5
        // event fires.
        int i = indexAt(tMinExcl);
        int i2 = indexAt(tMaxIncl);
        // a range that ends before it starts wraps around the end of the track
        if(!(tMaxIncl >= tMinExcl)) {
            // With the same times, the range (0.6, 0.2] fires the 0.9 event from the tail, then
            // the 0.1 event from the head.
            int i3 = i + 1;
            while(i3 < this.events.size()) {
                dispatch(this.events.get(i3), sink);
                i3 = i3 + 1;
            }

            int i4 = 0;
            while(i4 <= i2) {
                dispatch(this.events.get(i4), sink);
                i4 = i4 + 1;
            }
        }
        else {
            int i5 = i + 1;
            while(i5 <= i2) {
                dispatch(this.events.get(i5), sink);
                i5 = i5 + 1;
            }
        }
    }

    private void dispatch(TimedEvent event, EventSink sink) {
        switch (event.type) {
            // Sound events always play directly, even when a sink is given.
            case SOUND:
                event.play();
                break;
            default:
                if (sink != null) {
                    sink.accept(event);
                } else {
                    // With no sink, play only enqueues the event's sound, so typed events, which
                    // have none, do nothing.
                    event.play();
                }
                break;
        }
    }
}
