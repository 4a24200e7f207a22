package unnamed;

/**
 * Allowed API methods.
 */
public enum ApiMethod {

    GET("get"),

    PUT("put"),

    DELETE("delete"),


    LIST("list"),
    
    /** Complain about an object. */
    COMPLAIN("complain"),

    CREATE("create");

    /**
     * Lower-case name of the method.
     */
    public final String value;
    ApiMethod(final String value) {
        this.value = value;
    }
}
