/*
 * Holds one event group: its id, a parent group id, a typed reference, a name, and start and end
 * dates.
 */
package com.melrera.elreno.fan360.events;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.EventGroupTypeCode;

import java.util.Date;

public class EventGroup {

	public String id;
	public String parentId;
	public ReferenceTerm<EventGroupTypeCode> type;
	public String name;
	public Date start;
	public Date end;
}
