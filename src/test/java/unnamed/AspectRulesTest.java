/*
 * Checks the aspect relation through ElementSet.relationTo. Every playable aspect is Strong
 * against the aspect it beats, Weak against the one it is weaker than, and Neutral to the rest.
 * The larger set wins, and NEUTRAL or an empty set never wins. Also checks the bitmask and
 * stronger/weaker round trips, and that a frozen set refuses additions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The aspect cycle that decides whether a weapon is strong, weak or even against an opponent.
 */
@RunWith(RobolectricTestRunner.class)
public class AspectRulesTest {

    @Test
    public void eachPlayableAspectBeatsOneAndLosesToOne() {
        for (Aspect a : Aspect.getPlayableValues()) {
            ElementSet self = ElementSet.of(a);
            assertEquals(Advantage.Strong, self.relationTo(ElementSet.of(a.getBeats())));
            assertEquals(Advantage.Weak, self.relationTo(ElementSet.of(a.getWeaker())));
            // Asked from the beaten side, the answer is Weak, so relationTo depends on which set
            // asks.
            assertEquals(Advantage.Weak, ElementSet.of(a.getBeats()).relationTo(self));
            for (Aspect n : a.getNeutralArray()) {
                assertEquals(a + " vs " + n, Advantage.Neutral, self.relationTo(ElementSet.of(n)));
            }
        }
        assertTrue(Aspect.RIVER.beats(Aspect.FLAME));
        assertTrue(Aspect.FLAME.isBeatenBy(Aspect.RIVER));
        assertFalse(Aspect.FLAME.beats(Aspect.RIVER));
    }

    @Test
    public void largerSetWinsAndNeutralNeverWins() {
        ElementSet two = ElementSet.of(Aspect.FLAME, Aspect.WIND);
        // Two aspects against one: the pair is Strong even though FLAME is in both, and STONE
        // against the pair is Weak.
        assertEquals(Advantage.Strong, two.relationTo(ElementSet.of(Aspect.FLAME)));
        assertEquals(Advantage.Weak, ElementSet.of(Aspect.STONE).relationTo(two));

        ElementSet neutral = ElementSet.of(Aspect.NEUTRAL);
        assertEquals(Advantage.Neutral, neutral.relationTo(ElementSet.of(Aspect.SPIRIT)));
        assertEquals(Advantage.Neutral, ElementSet.of(Aspect.SPIRIT).relationTo(neutral));
        assertEquals(Advantage.Neutral, ElementSet.empty().relationTo(two));
    }

    @Test
    public void bitmaskRoundTripsAndStrongerWeakerAreInverse() {
        ElementSet set = ElementSet.of(Aspect.RIVER, Aspect.SPIRIT);
        assertEquals(set, ElementSet.fromBitmask(set.toBitmask()));
        assertEquals(ElementSet.of(Aspect.FLAME), ElementSet.of(Aspect.FLAME).toStronger().toWeaker());
        // rpsType is the index that fromIndex maps back to the same aspect.
        assertEquals(Aspect.STONE, Aspect.fromIndex(Aspect.STONE.rpsType));
    }

    /**
     * After freeze, add must throw IllegalStateException, which the expected attribute requires.
     */
    @Test(expected = IllegalStateException.class)
    public void frozenSetRejectsAdd() {
        ElementSet set = ElementSet.of(Aspect.WIND);
        set.freeze();
        set.add(Aspect.FLAME);
    }
}
