/*
 * Gson type token capturing Map<String, String> so the generic type survives erasure.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

@SuppressWarnings("serial")
final class MapTypeToken2 extends TypeToken<Map<String, String>> {

}
