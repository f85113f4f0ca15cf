/*
 * Declares the communications calls, each returning a SimpleAsyncCallbackTask whose type matches
 * its ServiceCallback. Every operation except createTicketRequest and sendComment comes as an
 * overload pair.
 */
package elreno.service;

import com.melrera.elreno.fan360.communications.Comment;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.communications.CommentResponse;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.communications.Order;
import com.melrera.elreno.fan360.communications.TicketRequest;
import com.melrera.elreno.fan360.communications.TicketRequestResponse;

import java.util.List;

import elreno.domain.EmptyResponse;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * This acts as an interface between the Fan360 server and the Elreno framework for
 * communications: informational messages, offers, comment requests, ticket requests and orders.
 *
 * @see elreno.manager.CommunicationsManager
 */
public interface CommunicationsService {

    /**
     * The second overload of each list getter adds an orgId after accountId.
     */
    SimpleAsyncCallbackTask<List<InformationalMessage>> getInfoMessagesForAccount(String accountId, ServiceCallback<List<InformationalMessage>> callback);

    SimpleAsyncCallbackTask<List<InformationalMessage>> getInfoMessagesForAccount(String accountId, String orgId, ServiceCallback<List<InformationalMessage>> callback);
    /**
     * The second overload of each single-item getter and update inserts an accountId as the first
     * argument.
     */
    SimpleAsyncCallbackTask<EmptyResponse> updateInfoMessage(InformationalMessage infoMessage, ServiceCallback<EmptyResponse> callback);
    SimpleAsyncCallbackTask<EmptyResponse> updateInfoMessage(String accountId, InformationalMessage infoMessage, ServiceCallback<EmptyResponse> callback);
    /**
     * Offers and comment requests are looked up by their own id; the longer overload also takes
     * the account id first.
     */
    SimpleAsyncCallbackTask<Offer> getOffer(String offerId, ServiceCallback<Offer> callback);
    SimpleAsyncCallbackTask<Offer> getOffer(String accountId, String offerId, ServiceCallback<Offer> callback);

    SimpleAsyncCallbackTask<List<Offer>> getOffersForAccount(String accountId, ServiceCallback<List<Offer>> callback);

    SimpleAsyncCallbackTask<List<Offer>> getOffersForAccount(String accountId, String orgId, ServiceCallback<List<Offer>> callback);

    SimpleAsyncCallbackTask<CommentRequest> getCommentRequest(String requestId, ServiceCallback<CommentRequest> callback);
    SimpleAsyncCallbackTask<CommentRequest> getCommentRequest(String accountId, String requestId, ServiceCallback<CommentRequest> callback);

    /**
     * This is the only method here taking both an account and an organization id together with a
     * request body; the result is a TicketRequestResponse.
     */
    SimpleAsyncCallbackTask<TicketRequestResponse> createTicketRequest(String accountId, String organizationId, TicketRequest ticketRequest, ServiceCallback<TicketRequestResponse> callback);

    SimpleAsyncCallbackTask<List<CommentRequest>> getCommentRequestsForAccount(String accountId, ServiceCallback<List<CommentRequest>> callback);

    SimpleAsyncCallbackTask<List<CommentRequest>> getCommentRequestsForAccount(String accountId, String orgId, ServiceCallback<List<CommentRequest>> callback);

    /**
     * The updates deliver only an EmptyResponse, so the server's copy of the offer is not
     * returned.
     */
    SimpleAsyncCallbackTask<EmptyResponse> updateOffer(Offer offer, ServiceCallback<EmptyResponse> callback);

    SimpleAsyncCallbackTask<EmptyResponse> updateOffer(String accountId, Offer offer, ServiceCallback<EmptyResponse> callback);

    SimpleAsyncCallbackTask<EmptyResponse> updateCommentRequest(CommentRequest commentRequest, ServiceCallback<EmptyResponse> callback);

    SimpleAsyncCallbackTask<EmptyResponse> updateCommentRequest(String accountId, CommentRequest commentRequest, ServiceCallback<EmptyResponse> callback);

    /**
     * Creating an order yields an EmptyResponse, not the created order.
     */
    SimpleAsyncCallbackTask<EmptyResponse> createOrderForOffer(Order order, ServiceCallback<EmptyResponse> callback);

    SimpleAsyncCallbackTask<EmptyResponse> createOrderForOffer(String accountId, Order order, ServiceCallback<EmptyResponse> callback);

    /**
     * The parameters come in the order requestId, accountId, comment, unlike the overloads above,
     * which put accountId first.
     */
    SimpleAsyncCallbackTask<CommentResponse> sendComment(String requestId, String accountId, Comment comment, ServiceCallback<CommentResponse> callback);
}
