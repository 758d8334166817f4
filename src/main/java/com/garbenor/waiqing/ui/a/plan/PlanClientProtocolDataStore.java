/*
 * Holds one shared list of plan entries for the whole process, so one screen can set it and
 * another can read it. The setter stores the reference it is given and makes no copy.
 */
package com.garbenor.waiqing.ui.a.plan;

import java.util.ArrayList;

public class PlanClientProtocolDataStore {
	
	private ArrayList<PlanClientProtocol> planClientProtocols;
	
	public ArrayList<PlanClientProtocol> getPlanClientProtocols() {
		return planClientProtocols;
	}
	public void setPlanClientProtocols(ArrayList<PlanClientProtocol> planClientProtocols) {
		this.planClientProtocols = planClientProtocols;
	}
	private PlanClientProtocolDataStore(){
		
	}
	
	public static PlanClientProtocolDataStore getInstance(){
		return Inner.INSTANCE;
	}
	
	/**
	 * The holder class creates the single instance lazily and thread-safely, on the first call to
	 * getInstance.
	 */
	private static class Inner {
		private static final PlanClientProtocolDataStore INSTANCE = new PlanClientProtocolDataStore();
	}
}
