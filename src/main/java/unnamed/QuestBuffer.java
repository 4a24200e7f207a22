/*
 * Interface that adds no members to those it inherits from data.f.
 */
package unnamed;

public interface QuestBuffer extends com.google.android.gms.common.data.f {

}
