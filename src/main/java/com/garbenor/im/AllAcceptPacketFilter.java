package com.garbenor.im;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class AllAcceptPacketFilter implements PacketFilter{
	
	private static final AllAcceptPacketFilter instance = new AllAcceptPacketFilter();
	
	public static AllAcceptPacketFilter getInstance(){
		return instance;
	}

	@Override
	public boolean accept(Packet packet) {
		return true;
	}
}
