package com.melrera.elreno.fan360.communications;

import java.util.Collections;
import java.util.Map;

/**
 * An item to be included in a new order
 */
public class OrderItem {

    /**
     * Leaves every field at its default: empty ids, quantity 0 and an empty currency map.
     */
    public OrderItem() {

    }

    /**
     * The quantity is stored unchecked, so zero or negative values are accepted.
     */
    public OrderItem(String offerId, int quantity) {
        this.offerId = offerId;
        this.quantity = quantity;
    }

    /**
     * The id of the order item given by the server
     */
    public String itemId = "";

    /**
     * The id of the offer being purchased
     */
    public String offerId = "";

    /**
     * The quantity to purchase
     */
    public int quantity = 0;

    /**
     * The map of currencies with associated price amounts
     */
    public Map<String, Double> currency = Collections.emptyMap();
}
