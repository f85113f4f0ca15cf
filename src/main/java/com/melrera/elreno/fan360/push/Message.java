/*
 * Plain push message pairing message text with a reference-term message type.
 */
package com.melrera.elreno.fan360.push;

import com.melrera.elreno.fan360.common.ReferenceTerm;

public class Message {
    public ReferenceTerm<String> messageType;
    public String message;
}
