/*
 * Base state with no-op enter, active and exit hooks; subclasses reach the locate service through
 * the shared machine reference mSm.
 */
package com.garbenor.waiqing.locate.sm;

public class XBState implements IState {

    protected XBStateMachine mSm;
    protected String mName;

    public XBState(XBStateMachine __mManager, String __mName) {
        mSm = __mManager;
        this.mName = __mName;
    }

    @Override
    public void enter() {

    }

    @Override
    public void active() {

    }

    public void exit() {

    }

    public String getName() {
        return mName;
    }
}
