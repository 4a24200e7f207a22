/*
 * Interface that declares nothing beyond what it inherits from data.f.
 */
package unnamed;

public interface RequestBuffer extends com.google.android.gms.common.data.f {

}
