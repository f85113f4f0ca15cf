package com.melrera.elreno.fan360.communications;

/**
 * Holds only the server-assigned id, which defaults to an empty string rather than null.
 */
public class TicketRequestResponse {

    /**
     * Defined by the server
     */
    public String id = "";
}
