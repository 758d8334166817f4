package com.garbenor.waiqing.ui.offline;

/**
 * A plan fill screen whose offline record is keyed by its patrol client id.
 */
public interface PlanFillActivityProtocol {
	public int getPlanType();
	
	public String getPatCliId();
}
