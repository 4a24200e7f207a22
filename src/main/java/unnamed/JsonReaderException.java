/*
 * A checked IOException subtype that carries only a message.
 */
package unnamed;

import java.io.IOException;

public final class JsonReaderException extends IOException{
    public JsonReaderException(String message){
        super(message);
    }
}
