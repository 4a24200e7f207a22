/*
 * Interface that declares nothing beyond what it inherits from data.f.
 */
package unnamed;

public interface GameBuffer extends com.google.android.gms.common.data.f {

}
