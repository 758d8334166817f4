/*
 * onDestroy receives a Destroyable; Destroyable.addDestroyListener takes instances of this
 * interface.
 */
package com.garbenor.waiqing;

public interface DestroyListener {

    public void onDestroy(Destroyable activity);
}
