/*
 * Samples collect in growable lists during parsing, and finish copies them into the public arrays;
 * times and values stay null until finish runs and are index-aligned, one row per sample.
 */
package unnamed;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/** The <S t="tick" v="values..."/> samples of one node, as times in seconds and value rows. */
public class AnimationSamples {
    private final ArrayList<Float> timeList = new ArrayList<Float>();
    private final ArrayList<float[]> valueList = new ArrayList<float[]>();
    public float[] times;
    public float[][] values;

    /**
     * The attributes are not read; samples arrive only through readSample.
     */
    public AnimationSamples(Attributes atts) {
    }

    public void readSample(Attributes atts, AnimationScene scene) {
        int tick = Integer.parseInt(atts.getValue("t"));
        // Example: startTick 0, ticksPerFrame 160 and frameRate 30 give 4800 ticks per second, so
        // t=2400 becomes 0.5 s.
        timeList.add((tick - scene.startTick) / (float) (scene.ticksPerFrame * scene.frameRate));
        String[] tokens = ResourceLoader.splitWhitespace(atts.getValue("v"));
        float[] row = new float[tokens.length];
        // Each row keeps as many numbers as its sample had, so rows may differ in length; a bad
        // token throws NumberFormatException.
        for (int i = 0; i < tokens.length; i++) row[i] = Float.parseFloat(tokens[i]);
        valueList.add(row);
    }

    public void finish() {
        times = new float[timeList.size()];
        for (int i = 0; i < times.length; i++) times[i] = timeList.get(i);
        values = valueList.toArray(new float[valueList.size()][]);
    }
}
