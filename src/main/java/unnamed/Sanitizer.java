package unnamed;

/**
 * A string sanitizer.
 */
public interface Sanitizer {
    /** Transform the input string into a sanitized output. */
    public String sanitize(String raw);
}
