package unnamed;

/** Marks a drawable effect (particles, lightning). */
public interface VisualEffect {
}
