package com.garbenor.waiqing.locate.sm;

/**
 * A state of XBStateMachine: enter when it becomes current, active when started again while
 * current, exit when stopped.
 */
public interface IState {
	public void enter();

	public void active();

	public void exit();
}
