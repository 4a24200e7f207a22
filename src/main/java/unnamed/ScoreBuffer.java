/*
 * Interface that declares nothing beyond what it inherits from data.f.
 */
package unnamed;

public interface ScoreBuffer extends com.google.android.gms.common.data.f {

}
