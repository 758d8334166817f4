// Stand-in for the Smack fork's MessageEvent (not on Maven Central; Smack 3.2.1 has only
// smackx.packet.MessageEvent): an event that the server attaches to a message, described by the
// attributes of its element (kind, type, subtype ...).
package org.jivesoftware.smack.packet;

public class MessageEvent {
	public final Attributes mAttris = new Attributes();
}
