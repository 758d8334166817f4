// Stand-in for a type of the Smack fork the app was written for (not on Maven Central): the XML
// attributes of a stanza element (message, body, event), read by name. Smack 3.2.1's parser doesn't
// record them, so they stay empty unless whoever parses the stanza fills them.
package org.jivesoftware.smack.packet;

import java.util.HashMap;
import java.util.Map;

public class Attributes {
	private final Map<String, String> mValues = new HashMap<String, String>();

	/** The attribute's value, or null if the element has no such attribute. */
	public String getAttributeValue(String name) {
		return mValues.get(name);
	}

	public void setAttributeValue(String name, String value) {
		mValues.put(name, value);
	}
}
