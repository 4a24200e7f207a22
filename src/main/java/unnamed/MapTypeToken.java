/*
 * Captures Collection<Map<String,String>> at runtime for Gson decoding.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.Map;

final class MapTypeToken extends TypeToken<Collection<Map<String,String>>> {

}
