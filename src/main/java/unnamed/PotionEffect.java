package unnamed;

public class PotionEffect {
    private final Consumable potion;
    /**
     * When the potion was used
     */
    private final float startTime;
    /**
     * How long the effect lasts
     */
    private final float effectDuration;
    /**
     * Current strength, once the effect has started
     */
    private float strength;


    PotionEffect(Consumable potion, float startTime, float effectDuration) {
        this.potion = potion;
        this.startTime = startTime;
        this.effectDuration = effectDuration;
        // Starts at full strength, so isActive() is true before the first update.
        strength = 1.0f;
    }

    /**
     * @return whether the potion effect was active prior to updating the effect
     */
    public boolean updateStrength(GameClock clock) {
        boolean wasActive = isActive();
        // Fades linearly from 1 to 0. For example, duration 70 with 35 elapsed gives 0.5.
        float scale = 1 - (clock.getWorldTime() - startTime) / effectDuration;
        // Clamped at 0 once the duration has passed. A 0 duration gives NaN or negative infinity
        // here, which also becomes 0.
        strength = scale > 0 ? scale : 0;
        return wasActive;
    }

    public float getStrength() {
        return strength;
    }

    public boolean isActive() {
        return strength > 0;
    }
}
