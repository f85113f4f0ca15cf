package com.melrera.elreno.fan360.communications;

/**
 * Information returned with a comment request response from the server
 */
public class CommentResponse {
    /**
     * The id of the comment created by the server
     */
    public String id = "";
}
