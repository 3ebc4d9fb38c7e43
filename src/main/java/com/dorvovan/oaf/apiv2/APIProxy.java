package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.mpos.CardAPI;
import com.dorvovan.oaf.mpos.RYX_CardAPI;

/**
 * Hands out the card APIs. Each card API keeps one shared callback holder, so one instance of each
 * is enough.
 */
public class APIProxy {
    private static CardAPI card;
    private static RYX_CardAPI ryxCard;

    public static synchronized RequestCardInterface getCard() {
        if (card == null) {
            card = new CardAPI();
        }
        return card;
    }

    public static synchronized RYX_RequestCardInterface getRYXCard(CallBackCardInterface callback) {
        if (ryxCard == null) {
            ryxCard = new RYX_CardAPI();
        }
        if (callback != null) {
            ryxCard.setCallback(callback);
        }
        return ryxCard;
    }
}
