/*
 * Time track whose samples array holds 16 floats per sample; setSamples checks that length through
 * log.expect before storing the array.
 */
package unnamed;

public class SampleTrack extends TimeTrack {
    private static Logger log;
    public float[] samples;

    static {
        log = new Logger(SampleTrack.class);
    }

    public SampleTrack(String name, int count) {
        super(name, count);
    }

    public void setSamples(float[] data) {
        log.expect(data.length == this.sampleCount * 16, "data != nSamples");
        this.samples = data;
    }
}
