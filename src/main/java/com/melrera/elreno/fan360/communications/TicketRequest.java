/*
 * Plain data holder for a ticket request, with no behaviour of its own. The id, eventId and
 * customerId fields start as empty strings and quantity starts at zero. The reference terms,
 * email, phone and createDate stay null until they are assigned.
 */
package com.melrera.elreno.fan360.communications;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.TicketRequestContactMethodTypeCode;
import com.melrera.elreno.fan360.enums.TicketRequestStatusTypeCode;
import com.melrera.elreno.fan360.enums.TicketRequestTypeCode;

import java.util.Date;

public class TicketRequest {

    /**
     * Defined by the server
     */
    public String id = "";

    /**
     * Event id the fan is interested in tickets for
     */
    public String eventId = "";

    /**
     * Number of tickets needed
     */
    public Integer quantity = 0;

    @ReferenceTypeCode
    public ReferenceTerm<TicketRequestTypeCode> type;

    @ReferenceTypeCode
    public ReferenceTerm<TicketRequestStatusTypeCode> status;

    @ReferenceTypeCode
    public ReferenceTerm<TicketRequestContactMethodTypeCode> contactMethod;

    public Email email;

    public Phone phone;

    public String customerId = "";

    public Date createDate;
}
