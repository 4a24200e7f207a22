/*
 * Maps source prefixes to constants; fromPrefix matches exactly and case-sensitively, colon
 * included, and returns null for anything else.
 */
package unnamed;

/** Where a source string points: its prefix up to and including the colon. */
public enum SourceType {
    ASSETS("assets:"),
    FILE("file:"),
    DB("db:"),
    S3("s3:");

    public final String prefix;

    SourceType(String prefix) {
        this.prefix = prefix;
    }

    public static SourceType fromPrefix(String prefix) {
        for (SourceType type : values()) {
            if (type.prefix.equals(prefix)) {
                return type;
            }
        }
        // Example: "file:" gives FILE, while "file" or "FILE:" give null, so callers must check
        // for null.
        return null;
    }
}
