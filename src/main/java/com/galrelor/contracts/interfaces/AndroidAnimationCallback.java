package com.galrelor.contracts.interfaces;

/**
 * The public accessible animation callback interface
 */
public interface AndroidAnimationCallback {
    /**
     * Implementations get no arguments, so any state they need must be held by the implementer.
     */
    public void animationCallback();
}
