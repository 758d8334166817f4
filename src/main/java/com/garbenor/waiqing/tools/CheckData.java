package com.garbenor.waiqing.tools;

/**
 * A row of the diagnosis screen: a check (type "0" network, "1" a setting or permission), its
 * state (checkStatus "0" not yet run), its result ("0" fine, "1" a fault) and the text it gave.
 */
public class CheckData {
	public String checkName;
	public String checkDescribe;
	public String checkType;
	public String checkStatus;
	public String checkResult;
	public String checkShowResultStr;
}
