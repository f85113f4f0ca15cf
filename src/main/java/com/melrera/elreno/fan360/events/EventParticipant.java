/*
 * Ties an event to an entity through entityId, with its own id, a participant type reference and
 * attributes; Event keeps these in eventParticipants.
 */
package com.melrera.elreno.fan360.events;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.Attribute;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.EventParticipantTypeCode;

import java.util.List;

public class EventParticipant {
	
	public String entityId;
	public String id;
	@ReferenceTypeCode
	public ReferenceTerm<EventParticipantTypeCode> type;
	public List<Attribute> attributes;

}
