package com.norvavio.mail.analysis.card.travel;

import java.util.List;

public interface ITravelTempService {
    /**
     * Returns a raw List; the element type is not declared here.
     */
    List loadTravels(String loadInfo);

    int getTravelCount();
}
