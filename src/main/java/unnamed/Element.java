/*
 * Visual element types with stable integer values. They can be looked up from a stored number or
 * from one or more aspects. createEffect builds the matching EffectBase, mostly a ParticleEffect,
 * and tags it with the constant.
 */
package unnamed;

public enum Element {

    NONE(0),

    FIRE(1),
    WATER(2),
    PURPLE_FOG(3),

    GREEN_FIRE(4),
    LEAVES(5),
    BUBBLES(6),

    LIGHTNING(7),
    FROST(8),
    RED_FIRE(9),
    BLUE_FIRE(10);

    /**
     * Stable number per constant, independent of declaration order; fromValue searches by it.
     */
    private final int value;
    private static final Logger log = new Logger(Element.class);

    /**
     * Unknown values such as 11 return null, not NONE.
     */
    public static Element fromValue(int value) {
        for (Element e : Element.values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    /**
     * Null-tolerant equality: two nulls count as the same element, a single null does not.
     */
    public static boolean sameElement(Element a, Element b) {
        return  (a == null && b == null) ||
                (a != null && b != null && a.equals(b));
    }

    /**
     * Two or more aspects always give LIGHTNING; otherwise the first aspect from the iterator is
     * mapped by fromAspect.
     */
    public static Element fromAspects(ElementSet aspects) {
        if (aspects.size() > 1) {
            return LIGHTNING;
        } else {
            Aspect aspect = aspects.iterator().next();
            return fromAspect(aspect);
        }
    }

    /**
     * Yields only FIRE, WATER, PURPLE_FOG, GREEN_FIRE, LEAVES or NONE; a null aspect throws
     * NullPointerException at the switch.
     */
    public static Element fromAspect(Aspect aspect) {
        switch (aspect) {
            case FLAME:
                return FIRE;
            case RIVER:
                return WATER;
            case SPIRIT:
                return PURPLE_FOG;
            case STONE:
                return GREEN_FIRE;
            case WIND:
                return LEAVES;
            default:
                return NONE;
        }
    }

    private Element(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for NONE and for any constant without a case, the latter also logged. LIGHTNING
     * is built as a composite from a set holding only FLAME.
     */
    public EffectBase createEffect(float scale) {
        EffectBase ef = null;
        switch (this) {
            case FIRE:
                ef = ParticleEffect.createFire(scale);
                break;
            case WATER:
                ef = ParticleEffect.createWater(scale);
                break;
            case PURPLE_FOG:
                ef = ParticleEffect.createPurpleFog(scale);
                break;
            case GREEN_FIRE:
                ef = ParticleEffect.createGreenFire(scale);
                break;
            case LEAVES:
                ef = ParticleEffect.createLeaves(scale);
                break;
            case BUBBLES:
                ef = ParticleEffect.createBubbles(scale);
                break;
            case LIGHTNING:
                ElementSet elie = ElementSet.of(Aspect.FLAME);
                ef = CompositeEffectFactory.create(elie, scale, false);
                break;
            case FROST:
                ef = ParticleEffect.createColdFog(scale);
                break;
            case RED_FIRE:
                ef = ParticleEffect.createRedFire(scale);
                break;
            case BLUE_FIRE:
                ef = ParticleEffect.createBlueFire(scale);
                break;
            case NONE:
                break;
            default:
                log.unexpected("createEffect ", this);
                break;
        }
        // Records this constant on the effect through setEffect; skipped when no effect was made.
        if (ef != null) {
            ef.setEffect(this);
        }
        return ef;
    }
}
