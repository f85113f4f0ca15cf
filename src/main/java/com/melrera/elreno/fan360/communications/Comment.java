package com.melrera.elreno.fan360.communications;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;

/**
 * Information for a single comment
 */
public class Comment {
    /**
     * The user's title
     */
    public String title = "";

    /**
     * The user's message
     */
    public String message = "";

    /**
     * The id of the comment request that it was in reply to
     */
    public String commentRequestId = "";

    /**
     * The id of the event the user was watching when creating the comment
     */
    public String eventId = "";

    /**
     * The sentiment of the comment
     */
    @ReferenceTypeCode
    public ReferenceTerm<String> sentiment;

    /**
     * The category of the comment
     */
    @ReferenceTypeCode
    public ReferenceTerm<String> category;
}
