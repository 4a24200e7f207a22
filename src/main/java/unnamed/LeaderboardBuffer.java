/*
 * Interface that declares nothing beyond what it inherits from data.f.
 */
package unnamed;

public interface LeaderboardBuffer extends com.google.android.gms.common.data.f {

}
