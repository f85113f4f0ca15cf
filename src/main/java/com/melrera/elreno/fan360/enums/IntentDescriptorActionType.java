/*
 * Seven intent action types, with NONE first at ordinal zero.
 */
package com.melrera.elreno.fan360.enums;

public enum IntentDescriptorActionType
{
    NONE,
    VIEW,
    MODAL,
    MODAL_EXTERNAL_URL,
    EXTERNAL_URL,
    PHONE_URL,
    MESSAGE
}
