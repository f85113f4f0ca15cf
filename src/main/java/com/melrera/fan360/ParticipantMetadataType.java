package com.melrera.fan360;

/**
 * Kind of a ParticipantMetadata value; OTHER carries HOME or VISITOR.
 */
public enum ParticipantMetadataType {
    NAME, ABBREVIATION, OTHER
}
