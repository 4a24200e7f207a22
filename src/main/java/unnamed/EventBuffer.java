/*
 * Interface that adds no members to those it inherits from data.f.
 */
package unnamed;

public interface EventBuffer extends com.google.android.gms.common.data.f {

}
