/*
 * addDestroyListener accepts DestroyListener instances, whose onDestroy is passed a Destroyable.
 */
package com.garbenor.waiqing;

public interface Destroyable {

    public void addDestroyListener(DestroyListener listener);
}
