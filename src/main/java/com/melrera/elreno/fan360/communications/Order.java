package com.melrera.elreno.fan360.communications;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.OrderStatusTypeCode;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An order representing one or more items to be purchased
 */
public class Order {

    /**
     * The id of the order given by the server
     */
    public String id = "";

    /**
     * The id of the customer
     */
    public String customerId = "";

    /**
     * The id of the payment given by the server
     */
    public String paymentId = "";

    /**
     * The items in the order
     */
    public List<OrderItem> items = Collections.emptyList();

    /**
     * The map of currencies with associated discount amounts
     */
    public Map<String, Double> discount = Collections.emptyMap();

    /**
     * The map of currencies with associated total amounts
     */
    public Map<String, Double> total = Collections.emptyMap();

    /**
     * The status of the order
     */
    @ReferenceTypeCode
    public ReferenceTerm<OrderStatusTypeCode> status;

    /**
     * The date the order was created
     */
    public Date createDate;

    /**
     * The tax which was applied to the order
     */
    public float taxRate;

    /**
     * Keeps the given list reference without copying it. Later changes to that list show in the
     * order, and a null argument replaces the empty default.
     */
    public Order(List<OrderItem> items) {
        this.items = items;
    }
}
