/*
 * Checked exception carrying a CodeStatus in its public code field alongside the message.
 */
package unnamed;

public class ResultCodeException extends Exception {

    public final CodeStatus code;

    public ResultCodeException(CodeStatus code, String message) {
        super(message);
        this.code = code;
    }

}
