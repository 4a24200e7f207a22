/*
 * A TimeTrack that also owns a PoseBuffer sized to its sample count.
 */
package unnamed;

public class BufferedTrack extends TimeTrack {
    public PoseBuffer store;
    
    public BufferedTrack(String name,  int count) {
        super( name, count );
        store = new PoseBuffer( count );
    }
}
