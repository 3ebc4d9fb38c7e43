package com.dorvovan.oaf.card;

/**
 * The card found by a check-card request, as handed to the card callback.
 */
public class CheckCardBean extends MagCardInfo {
    public CheckCardBean(MagCardInfo mi) {
        super(mi);
    }
}
