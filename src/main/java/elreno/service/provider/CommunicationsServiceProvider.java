/*
 * Builds and starts asynchronous JSON HTTP calls against a REST API rooted at getBaseUri(), all
 * addressed as organizations/{org}/customers/{customer}/... for ticket requests, comments,
 * informational messages, offers, orders and comment requests. Each full overload checks its
 * inputs, takes a GET, POST or PUT delegate from the base class, builds the URL, serializes a JSON
 * body with JacksonUtil for POST and PUT, picks a response translator, then wraps the delegate in
 * HttpServiceTask inside SimpleAsyncCallbackTask and starts it with the caller's callback. The
 * shorter overloads read the organization id from ElrenoProxy's configuration manager and forward
 * to the full one. The update methods and createOrderForOffer, getOffer and getCommentRequest take
 * the customer id from the current account in ElrenoProxy's account manager rather than from a
 * parameter. Failed checks throw on the calling thread before any task starts; results reach the
 * caller only through the callback.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.communications.Comment;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.communications.CommentResponse;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.communications.Order;
import com.melrera.elreno.fan360.communications.TicketRequest;
import com.melrera.elreno.fan360.communications.TicketRequestResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.service.CommunicationsService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;
import elreno.util.JacksonUtil;

/**
 * Declares no fields of its own; each request is built from the base class helpers (getBaseUri,
 * newGetDelegate, newPostDelegate, newPutDelegate) and, where needed, from the ElrenoProxy
 * singleton, so calls do not depend on each other's order.
 */
public class CommunicationsServiceProvider extends NewFan360ServiceProvider implements CommunicationsService {
  /**
   * POSTs the ticket request as JSON to
   * base/organizations/{organizationId}/customers/{customerId}/ticket-requests and delivers the
   * decoded TicketRequestResponse to the callback; for organizationId "o1" and customerId "c7" the
   * path ends /organizations/o1/customers/c7/ticket-requests.
   */
  @Override
  public SimpleAsyncCallbackTask<TicketRequestResponse> createTicketRequest(String organizationId, String customerId,
                                                                           TicketRequest ticketRequest,
                                                                           ServiceCallback<TicketRequestResponse> callback) {
    // TextUtils.isEmpty treats null and "" alike, so both are rejected with
    // IllegalArgumentException before any delegate or task is made, and the callback is then never
    // called.
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalArgumentException("Organization Id is null or empty");
    if (TextUtils.isEmpty(customerId))
      throw new IllegalArgumentException("Customer Id is null or empty");
    if (ticketRequest == null)
      throw new IllegalArgumentException("Ticket Request is null");

    HttpServiceTaskDelegate.Post<TicketRequestResponse> postDelegate = newPostDelegate(MIMEType.APPLICATION_JSON);

    // buildUpon works on a copy, so appending segments does not change the base URI that other
    // calls reuse; appendPath encodes each id as one segment, so an id containing "/" or a space
    // is escaped rather than adding path levels.
    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(customerId)
            .appendPath("ticket-requests");

    try {
      // The Uri string is turned into a java.net.URL for the delegate; a MalformedURLException,
      // such as one from a base URI with a scheme URL does not know, is rethrown unchecked so
      // callers only ever see IllegalArgumentException from this step.
      postDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }

    // String.getBytes() with no charset uses the platform default, which on Android is UTF-8, so
    // the body bytes are the UTF-8 form of the Jackson JSON.
    postDelegate.content = (JacksonUtil.toJson(ticketRequest)).getBytes();

    // The translator is given the target class so the JSON response body can be decoded into one
    // TicketRequestResponse for the callback.
    postDelegate.responseTranslator =
            new HttpServiceTaskDelegate.JsonResponseTranslator<TicketRequestResponse>(TicketRequestResponse.class);

    // The HTTP work is done by HttpServiceTask; the outer SimpleAsyncCallbackTask runs it and
    // hands the result to the callback given to execute.
    final SimpleAsyncCallbackTask<TicketRequestResponse> callbackTask =
            new SimpleAsyncCallbackTask<TicketRequestResponse>(
                    new HttpServiceTask<TicketRequestResponse>(postDelegate));
    // The task is started here, before it is returned, so the caller gets a task that is already
    // running and need not start it again.
    callbackTask.execute(callback);

	  return callbackTask;
  }

  /**
   * Same flow as createTicketRequest, but POSTs the Comment to .../customers/{customerId}/comments
   * and decodes the reply into a CommentResponse.
   */
  @Override
  public SimpleAsyncCallbackTask<CommentResponse> sendComment(String organizationId, String customerId,
                                                                  Comment comment,
                                                                  ServiceCallback<CommentResponse> callback) {
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalArgumentException("Organization Id is null or empty");
    if (TextUtils.isEmpty(customerId))
      throw new IllegalArgumentException("Customer Id is null or empty");
    if (comment == null)
      throw new IllegalArgumentException("Comment is null");

    HttpServiceTaskDelegate.Post<CommentResponse> postDelegate = newPostDelegate(MIMEType.APPLICATION_JSON);

    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(customerId)
            .appendPath("comments");

    try {
      postDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }

    // The whole Comment object is serialized; what fields go into the body depends on how
    // JacksonUtil maps Comment.
    postDelegate.content = (JacksonUtil.toJson(comment)).getBytes();

    postDelegate.responseTranslator =
            new HttpServiceTaskDelegate.JsonResponseTranslator<CommentResponse>(CommentResponse.class);

    final SimpleAsyncCallbackTask<CommentResponse> callbackTask =
            new SimpleAsyncCallbackTask<CommentResponse>(
                    new HttpServiceTask<CommentResponse>(postDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

  /**
   * Uses the organization id from the configuration manager; if that is null or empty, the full
   * overload throws IllegalStateException.
   */
  @Override
  public SimpleAsyncCallbackTask<List<InformationalMessage>> getInfoMessagesForAccount(String accountId,
                                                       ServiceCallback<List<InformationalMessage>> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return getInfoMessagesForAccount(orgId, accountId, callback);
  }

  /**
   * GETs .../customers/{customerId}/messages?limit=20 and decodes the JSON array into a list of
   * InformationalMessage. An empty customer id throws IllegalArgumentException, but an empty
   * organization id throws IllegalStateException, so callers must be ready for both types.
   */
  @Override
  public SimpleAsyncCallbackTask<List<InformationalMessage>> getInfoMessagesForAccount(String organizationId, String customerId,
                                           ServiceCallback<List<InformationalMessage>> callback) {
    if (TextUtils.isEmpty(customerId))
      throw new IllegalArgumentException("Customer Id is null or empty");

    if (TextUtils.isEmpty(organizationId))
      throw new IllegalStateException("Organization id is null or empty");

    HttpServiceTaskDelegate.Get<List<InformationalMessage>> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    // appendQueryParameter adds to the query no matter where it sits in the chain, so the URL ends
    // /customers/c7/messages?limit=20 for customer "c7".
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(customerId)
            .appendPath("messages")
            .appendQueryParameter("limit","20");

    try {
      getDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }

    // The list translator takes the element class, since List<InformationalMessage> cannot be
    // passed as a class literal under Java generic erasure.
    getDelegate.responseTranslator =
            new HttpServiceTaskDelegate.JsonListResponseTranslator<InformationalMessage>(InformationalMessage.class);

    final SimpleAsyncCallbackTask<List<InformationalMessage>> callbackTask =
            new SimpleAsyncCallbackTask<List<InformationalMessage>>(
                    new HttpServiceTask<List<InformationalMessage>>(getDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

  /**
   * Forwards with the configured organization id; an empty one ends in IllegalStateException from
   * the full overload.
   */
  @Override
  public SimpleAsyncCallbackTask<List<CommentRequest>> getCommentRequestsForAccount(String accountId,
                                                      ServiceCallback<List<CommentRequest>> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return getCommentRequestsForAccount(orgId, accountId, callback);
  }

  /**
   * Same as getInfoMessagesForAccount except the path segment is comment-requests and the query
   * asks for limit=10, giving .../customers/{customerId}/comment-requests?limit=10 decoded into a
   * list of CommentRequest.
   */
  @Override
  public SimpleAsyncCallbackTask<List<CommentRequest>> getCommentRequestsForAccount(String organizationId, String customerId,
                                          ServiceCallback<List<CommentRequest>> callback) {
    if (TextUtils.isEmpty(customerId))
      throw new IllegalArgumentException("Customer Id is null or empty");

    if (TextUtils.isEmpty(organizationId))
      throw new IllegalStateException("Organization id is null or empty");

    HttpServiceTaskDelegate.Get<List<CommentRequest>> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);

    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(customerId)
            .appendPath("comment-requests")
            .appendQueryParameter("limit","10");

    try {
      getDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }

    getDelegate.responseTranslator =
            new HttpServiceTaskDelegate.JsonListResponseTranslator<CommentRequest>(CommentRequest.class);

    final SimpleAsyncCallbackTask<List<CommentRequest>> callbackTask =
            new SimpleAsyncCallbackTask<List<CommentRequest>>(
                    new HttpServiceTask<List<CommentRequest>>(getDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

  /**
   * Forwards with the configured organization id to the full overload.
   */
  @Override
  public SimpleAsyncCallbackTask<EmptyResponse> updateInfoMessage(InformationalMessage message,
                                                                ServiceCallback<EmptyResponse> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return updateInfoMessage(orgId, message, callback);
  }

  /**
   * PUTs the whole message as JSON to .../customers/{accountId}/messages/{message.id}; the
   * customer segment comes from the current account, not from the caller, and the callback
   * receives an EmptyResponse.
   */
  @Override
  public SimpleAsyncCallbackTask<EmptyResponse> updateInfoMessage(String organizationId, InformationalMessage message,
                                                                ServiceCallback<EmptyResponse> callback) {
    // The null check must come before reading message.id, otherwise an absent message would fail
    // with NullPointerException instead of this IllegalStateException; every check in this method
    // throws IllegalStateException.
    if (message == null)
      throw new IllegalStateException("Information message object is null");
    if (TextUtils.isEmpty(message.id))
      throw new IllegalStateException("Information message object had no id");
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalStateException("Organization id is null or empty");
    // The account id is read at call time, so the request goes under whatever account the account
    // manager holds right now; an empty id stops the call here.
    String accountId = ElrenoProxy.getInstance().getAccountManager().getAccount().id;
    if (TextUtils.isEmpty(accountId))
      throw new IllegalStateException("Account id is null or empty");

    // -- Delegate
    HttpServiceTaskDelegate.Put<EmptyResponse> putDelegate = newPutDelegate(MIMEType.APPLICATION_JSON);
    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(accountId)
            .appendPath("messages").appendPath(message.id);
    try {
      putDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }
    // The body carries the message's own id as well as the path, so the message sent is the same
    // object the id was taken from.
    putDelegate.content = (JacksonUtil.toJson(message)).getBytes();
    // EmptyResponseTranslator is used because the callback type is EmptyResponse rather than a
    // decoded model object.
    putDelegate.responseTranslator =
            new HttpServiceTaskDelegate.EmptyResponseTranslator();

    // -- Task
    final SimpleAsyncCallbackTask<EmptyResponse> callbackTask =
            new SimpleAsyncCallbackTask<EmptyResponse>(
                    new HttpServiceTask<EmptyResponse>(putDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

  /**
   * Forwards with the configured organization id to the full overload.
   */
  @Override
  public SimpleAsyncCallbackTask<List<Offer>> getOffersForAccount(String accountId,
                                  ServiceCallback<List<Offer>> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return getOffersForAccount(orgId, accountId, callback);
  }

  /**
   * GETs .../customers/{customerId}/offers?limit=30 and decodes the JSON array into a list of
   * Offer; empty customer id throws IllegalArgumentException, empty organization id
   * IllegalStateException.
   */
  @Override
  public SimpleAsyncCallbackTask<List<Offer>> getOffersForAccount(String organizationId, String customerId,
                                  ServiceCallback<List<Offer>> callback) {
    // -- Verify param
    if (TextUtils.isEmpty(customerId))
      throw new IllegalArgumentException("Customer Id is null or empty");

    // -- Verify organization id
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalStateException("Organization id is null or empty");

    // -- Delegate
    HttpServiceTaskDelegate.Get<List<Offer>> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(customerId)
            .appendPath("offers")
            .appendQueryParameter("limit", "30"); // -- limit
    try {
      getDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }
    getDelegate.responseTranslator =
            new HttpServiceTaskDelegate.JsonListResponseTranslator<Offer>(Offer.class);

    // -- Task
    final SimpleAsyncCallbackTask<List<Offer>> callbackTask =
            new SimpleAsyncCallbackTask<List<Offer>>(
                    new HttpServiceTask<List<Offer>>(getDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

  /**
   * Forwards with the configured organization id to the full overload.
   */
  @Override
  public SimpleAsyncCallbackTask<EmptyResponse> updateOffer(Offer offer,
                                                            ServiceCallback<EmptyResponse> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return updateOffer(orgId, offer, callback);
  }

  /**
   * PUTs the offer as JSON to .../customers/{accountId}/offers/{offer.id}, with the customer taken
   * from the current account; the offer is checked for null before its id is read.
   */
  @Override
  public SimpleAsyncCallbackTask<EmptyResponse> updateOffer(String organizationId, Offer offer,
                                                            ServiceCallback<EmptyResponse> callback) {
    // -- Verify params
    if (offer == null)
      throw new IllegalStateException("Offer object is null");
    if (TextUtils.isEmpty(offer.id))
      throw new IllegalStateException("Offer object had no id");
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalStateException("Organization id is null or empty");
    String accountId = ElrenoProxy.getInstance().getAccountManager().getAccount().id;
    if (TextUtils.isEmpty(accountId))
      throw new IllegalStateException("Account id is null or empty");

    // -- Delegate
    HttpServiceTaskDelegate.Put<EmptyResponse> putDelegate = newPutDelegate(MIMEType.APPLICATION_JSON);
    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(accountId)
            .appendPath("offers").appendPath(offer.id);
    try {
      putDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }
    putDelegate.content = (JacksonUtil.toJson(offer)).getBytes();
    putDelegate.responseTranslator =
            new HttpServiceTaskDelegate.EmptyResponseTranslator();

    // -- Task
    final SimpleAsyncCallbackTask<EmptyResponse> callbackTask =
            new SimpleAsyncCallbackTask<EmptyResponse>(
                    new HttpServiceTask<EmptyResponse>(putDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

  /**
   * Forwards with the configured organization id to the full overload.
   */
  @Override
  public SimpleAsyncCallbackTask<EmptyResponse> createOrderForOffer(Order order,
                                                            ServiceCallback<EmptyResponse> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return createOrderForOffer(orgId, order, callback);
  }

  /**
   * POSTs the order as JSON to .../customers/{customerId}/orders with the customer taken from the
   * current account; unlike the update methods, all three checks here throw
   * IllegalArgumentException.
   */
  @Override
  public SimpleAsyncCallbackTask<EmptyResponse> createOrderForOffer(String organizationId, Order order,
                                                                ServiceCallback<EmptyResponse> callback) {
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalArgumentException("Organization Id is null or empty");
    // The account lookup runs before the order null check, so the account manager is consulted
    // even when the order turns out to be null.
    String customerId = ElrenoProxy.getInstance().getAccountManager().getAccount().id;
    if (TextUtils.isEmpty(customerId))
      throw new IllegalArgumentException("Customer Id is null or empty");
    if (order == null)
      throw new IllegalArgumentException("Order object is null");

    HttpServiceTaskDelegate.Post<EmptyResponse> postDelegate = newPostDelegate(MIMEType.APPLICATION_JSON);

    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(customerId)
            .appendPath("orders");

    try {
      postDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }

    postDelegate.content = (JacksonUtil.toJson(order)).getBytes();

    postDelegate.responseTranslator =
            new HttpServiceTaskDelegate.EmptyResponseTranslator();

    final SimpleAsyncCallbackTask<EmptyResponse> callbackTask =
            new SimpleAsyncCallbackTask<EmptyResponse>(
                    new HttpServiceTask<EmptyResponse>(postDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

  /**
   * Forwards with the configured organization id to the full overload.
   */
  @Override
  public SimpleAsyncCallbackTask<Offer> getOffer(String offerId,
                                                            ServiceCallback<Offer> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return getOffer(orgId, offerId, callback);
  }


  /**
   * GETs a single offer from .../customers/{customerId}/offers/{offerId}, with the customer taken
   * from the current account, and decodes it into one Offer rather than a list; for offer "42" the
   * path ends /offers/42.
   */
  @Override
  public SimpleAsyncCallbackTask<Offer> getOffer(String organizationId,
                                                String offerId,
                                                ServiceCallback<Offer> callback) {
    // -- Verify params
    if (TextUtils.isEmpty(offerId))
      throw new IllegalArgumentException("Offer Id is null or empty");
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalStateException("Organization id is null or empty");
    // An empty account id throws IllegalStateException, since the customer is not a parameter
    // here.
    String customerId = ElrenoProxy.getInstance().getAccountManager().getAccount().id;
    if (TextUtils.isEmpty(customerId))
      throw new IllegalStateException("Customer id is null or empty");

    // -- Delegate
    HttpServiceTaskDelegate.Get<Offer> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(customerId)
            .appendPath("offers").appendPath(offerId);
    try {
      getDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }
    getDelegate.responseTranslator =
            new HttpServiceTaskDelegate.JsonResponseTranslator<Offer>(Offer.class);

    // -- Task
    final SimpleAsyncCallbackTask<Offer> callbackTask =
            new SimpleAsyncCallbackTask<Offer>(
                    new HttpServiceTask<Offer>(getDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }


  /**
   * Forwards with the configured organization id to the full overload.
   */
  @Override
  public SimpleAsyncCallbackTask<CommentRequest> getCommentRequest(String requestId,
                                               ServiceCallback<CommentRequest> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return getCommentRequest(orgId, requestId, callback);
  }


  /**
   * GETs one comment request from .../customers/{customerId}/comment-requests/{requestId}, with
   * the customer taken from the current account, and decodes it into a single CommentRequest.
   */
  @Override
  public SimpleAsyncCallbackTask<CommentRequest> getCommentRequest(String organizationId,
                                                  String requestId,
                                                  ServiceCallback<CommentRequest> callback) {
    // -- Verify params
    if (TextUtils.isEmpty(requestId))
      throw new IllegalArgumentException("Request Id is null or empty");
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalStateException("Organization id is null or empty");
    String customerId = ElrenoProxy.getInstance().getAccountManager().getAccount().id;
    if (TextUtils.isEmpty(customerId))
      throw new IllegalStateException("Customer id is null or empty");

    // -- Delegate
    HttpServiceTaskDelegate.Get<CommentRequest> getDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(customerId)
            .appendPath("comment-requests").appendPath(requestId);
    try {
      getDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }
    getDelegate.responseTranslator =
            new HttpServiceTaskDelegate.JsonResponseTranslator<CommentRequest>(CommentRequest.class);

    // -- Task
    final SimpleAsyncCallbackTask<CommentRequest> callbackTask =
            new SimpleAsyncCallbackTask<CommentRequest>(
                    new HttpServiceTask<CommentRequest>(getDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

  /**
   * Forwards with the configured organization id to the full overload.
   */
  @Override
  public SimpleAsyncCallbackTask<EmptyResponse> updateCommentRequest(CommentRequest request,
                                      ServiceCallback<EmptyResponse> callback) {
    String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    return updateCommentRequest(orgId, request, callback);
  }

  /**
   * PUTs the comment request as JSON to .../customers/{accountId}/comment-requests/{request.id},
   * with the customer taken from the current account; the callback receives an EmptyResponse.
   */
  @Override
  public SimpleAsyncCallbackTask<EmptyResponse> updateCommentRequest(String organizationId, CommentRequest request,
                                                                ServiceCallback<EmptyResponse> callback) {
    // -- Verify params
    if (request == null)
      throw new IllegalStateException("Comment Request object is null");
    // request.id is both the last path segment and part of the serialized body, so an empty id is
    // rejected before the URL is built.
    if (TextUtils.isEmpty(request.id))
      throw new IllegalStateException("Comment Request object had no id");
    if (TextUtils.isEmpty(organizationId))
      throw new IllegalStateException("Organization id is null or empty");
    String accountId = ElrenoProxy.getInstance().getAccountManager().getAccount().id;
    if (TextUtils.isEmpty(accountId))
      throw new IllegalStateException("Account id is null or empty");

    // -- Delegate
    HttpServiceTaskDelegate.Put<EmptyResponse> putDelegate = newPutDelegate(MIMEType.APPLICATION_JSON);
    final Uri.Builder requestUriBuilder = getBaseUri().buildUpon();
    requestUriBuilder.appendPath("organizations").appendPath(organizationId)
            .appendPath("customers").appendPath(accountId)
            .appendPath("comment-requests").appendPath(request.id);
    try {
      putDelegate.httpRequestUrl = new URL(requestUriBuilder.toString());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid request URL.", e);
    }
    putDelegate.content = (JacksonUtil.toJson(request)).getBytes();
    putDelegate.responseTranslator =
            new HttpServiceTaskDelegate.EmptyResponseTranslator();

    // -- Task
    final SimpleAsyncCallbackTask<EmptyResponse> callbackTask =
            new SimpleAsyncCallbackTask<EmptyResponse>(
                    new HttpServiceTask<EmptyResponse>(putDelegate));
    callbackTask.execute(callback);

    return callbackTask;
  }

}
