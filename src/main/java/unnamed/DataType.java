/*
 * Base for types that implement mergeFrom, with static helpers that render values as text while
 * dropping empty ones. Null, empty strings, numeric zeros and false all give an empty string.
 * mapToString starts at level 1, so a top-level map gets braces. objectToString starts at level 0
 * and leaves them off.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DataType<T extends DataType> {
	public abstract void mergeFrom(T session);

	public static String mapToString(Map map) {
		return stringify(map, 1);
	}
	public static String objectToString(Object obj) {
		return stringify(obj, 0);
	}

	private static String stringify(Object obj, int level) {
		// Past level 10 this text replaces the value, which also stops self-containing structures
		// from recursing forever.
		if (level > 10) {
			return "ERROR: Recursive toString calls";
		}
		if (obj == null) {
			return "";
		} else if (obj instanceof String) {
			return TextUtils.isEmpty((String)obj) ? "" : obj.toString();
		} else if (obj instanceof Integer) {
			int val = (Integer)obj;
			return val == 0 ? "" : obj.toString();
		} else if (obj instanceof Long) {
			long val = (Long)obj;
			return val == 0 ? "" : obj.toString();
		} else if (obj instanceof Double) {
			double val = (Double)obj;
			return val == 0.0 ? "" : obj.toString();
		} else if (obj instanceof Boolean) {
			boolean val = (Boolean)obj;
			return val ? obj.toString() : "";
		} else if (obj instanceof List) {
			StringBuffer builder = new StringBuffer();
			if (level > 0) {
				builder.append("[");
			}
			List list = (List)obj;
			int start = builder.length();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Object next = iter.next();
				// A separator is written only once something precedes it. So [1, 0, "a"] at level
				// 0 gives "1, , a", while [0, 0] at level 1 gives "[]".
				if (builder.length() > start) {
					builder.append(", ");
				}
				builder.append(stringify(next, level+1));
			}
			if (level > 0) {
				builder.append("]");
			}
			return builder.toString();
		} else if (obj instanceof Map) {
			StringBuffer builder = new StringBuffer();
			boolean finished = false;
			int start = 0;
			// The TreeMap sorts entries by key, so the output order is stable. Keys must be
			// mutually comparable and are later cast to String.
			Map map = new TreeMap((Map)obj);
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry)iter.next();
				String str = stringify(entry.getValue(), level+1);
				if (TextUtils.isEmpty(str)) {
				} else {
					// The opening brace is written lazily, at the first non-empty value. At level
					// 1, {b=0, a="x", c=true} renders as "{a=x, c=true}", while {b=0} renders as
					// "".
					if ((level > 0) && (!finished)) {
						finished = true;
						builder.append("{");
						start = builder.length();
					}
					if (builder.length() > start) {
						builder.append(", ");
					}
					builder.append((String)entry.getKey());
					builder.append('=');
					builder.append(str);
				}
			}
			if (finished) {
				builder.append("}");
			}
			return builder.toString();
		} else {
			String str = obj.toString();
			return str;
		}
	}
}
