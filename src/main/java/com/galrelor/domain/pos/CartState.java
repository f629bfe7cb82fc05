/*
 * Lifecycle states of a cart, keyed by their enum names so JSON strings can be mapped back to
 * them.
 */
package com.galrelor.domain.pos;

public enum CartState {
    Creating,
    Created,
    Active,
    Abandoned,
    Locked,
	OrderCreated,
    OrderProcessingFailed,
    Finalized;

    public String getKey() {
        return name();
    }

    /**
     * Linear, case-sensitive search over all states; a null or unknown key returns null instead of
     * throwing as valueOf would.
     */
    public static CartState fromKey(String key) {
        CartState target = null;
        for(CartState state : CartState.values()) {
            if (state.getKey().equals(key)) {
                target = state;
                break;
            }
        }
        return target;
    }
}
