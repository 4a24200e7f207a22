package unnamed;

import java.util.Map;

@SuppressWarnings("serial")
final class MapTypeToken2 extends TypeToken<Map<String, String>> {

}
