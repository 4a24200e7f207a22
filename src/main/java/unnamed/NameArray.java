/*
 * Holds a name_array tag: count is read first and the tag's whitespace-split text must supply
 * exactly that many names.
 */
package unnamed;

import org.xml.sax.Attributes;

public class NameArray extends ColladaElement {
	public String[] names;
	public int count;

	public NameArray(Attributes atts, ColladaLoader context) {
		super(atts, context);
		this.count = Integer.parseInt(atts.getValue("count"));
	}

	@Override
	public void parseTagContents2(String characters) {
		String[] chunks = ColladaLoader.splitWhitespace(characters);
		if (chunks.length != count) {
			throw new FatalException("Got " + chunks.length + " names for count=" + count);
		}
		// The token array itself is kept, not copied.
		this.names = chunks;
	}
}
