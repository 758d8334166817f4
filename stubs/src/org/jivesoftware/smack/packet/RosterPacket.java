// Shadow of Smack 3.2.1's RosterPacket (replaces the jar's class, same public API), written for the fork
// the app was written for: an item can be a group (Item.isGroup()); the stock parser marks none so.
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.util.StringUtils;

public class RosterPacket extends IQ {
	private final List<Item> rosterItems = new ArrayList<Item>();

	public void addRosterItem(Item item) {
		synchronized (rosterItems) {
			rosterItems.add(item);
		}
	}

	public int getRosterItemCount() {
		synchronized (rosterItems) {
			return rosterItems.size();
		}
	}

	public Collection<Item> getRosterItems() {
		synchronized (rosterItems) {
			return Collections.unmodifiableList(new ArrayList<Item>(rosterItems));
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"jabber:iq:roster\">");
		synchronized (rosterItems) {
			for (Item item : rosterItems) {
				buf.append(item.toXML());
			}
		}
		return buf.append("</query>").toString();
	}

	public static class Item {
		private final String user;
		private String name;
		private ItemType itemType;
		private ItemStatus itemStatus;
		private final Set<String> groupNames = new CopyOnWriteArraySet<String>();

		public Item(String user, String name) {
			this.user = user.toLowerCase();
			this.name = name;
		}

		public String getUser() {
			return user;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ItemType getItemType() {
			return itemType;
		}

		public void setItemType(ItemType itemType) {
			this.itemType = itemType;
		}

		public ItemStatus getItemStatus() {
			return itemStatus;
		}

		public void setItemStatus(ItemStatus itemStatus) {
			this.itemStatus = itemStatus;
		}

		/** Whether the item stands for a chat group rather than a person; Smack 3.2.1's parser reads no such mark. */
		public boolean isGroup() {
			return false;
		}

		public Set<String> getGroupNames() {
			return Collections.unmodifiableSet(groupNames);
		}

		public void addGroupName(String groupName) {
			groupNames.add(groupName);
		}

		public void removeGroupName(String groupName) {
			groupNames.remove(groupName);
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder("<item jid=\"").append(user).append('"');
			if (name != null) {
				buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append('"');
			}
			if (itemType != null) {
				buf.append(" subscription=\"").append(itemType).append('"');
			}
			if (itemStatus != null) {
				buf.append(" ask=\"").append(itemStatus).append('"');
			}
			buf.append('>');
			for (String groupName : groupNames) {
				buf.append("<group>").append(StringUtils.escapeForXML(groupName)).append("</group>");
			}
			return buf.append("</item>").toString();
		}
	}

	public static class ItemStatus {
		public static final ItemStatus SUBSCRIPTION_PENDING = new ItemStatus("subscribe");
		public static final ItemStatus UNSUBSCRIPTION_PENDING = new ItemStatus("unsubscribe");

		private final String value;

		private ItemStatus(String value) {
			this.value = value;
		}

		public static ItemStatus fromString(String value) {
			if (value == null) {
				return null;
			}
			value = value.toLowerCase();
			if ("unsubscribe".equals(value)) {
				return UNSUBSCRIPTION_PENDING;
			}
			if ("subscribe".equals(value)) {
				return SUBSCRIPTION_PENDING;
			}
			return null;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public enum ItemType {
		none, to, from, both, remove
	}
}
