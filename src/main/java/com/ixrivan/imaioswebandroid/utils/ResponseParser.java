/*
 * Turns raw server response strings into AccountInfo results. parseJson is the shared first step:
 * it checks that the text is a JSON object and reads it into a map of nested maps, lists, strings,
 * numbers and booleans. parseSubscriptions and parseUserInfo then pull typed fields from that map
 * with casts. Each of them finishes by running parseError on the same root, so one result can
 * carry both data and a server error. All methods are static and keep no state.
 */
package com.ixrivan.imaioswebandroid.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.model.ProductAccess;
import app.model.SubscriptionPlan;




import app.model.MessageAction;
import app.model.MessageExtra;
import app.model.ServerError;

import app.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.model.SiteInfo;

public abstract class ResponseParser {

  /** A JSON number as a Long; null stays null. */
  private static Long toLong(final Object value) {
    // Jackson gives an Integer for small JSON integers and a Long for large ones, so going through
    // Number accepts both. A non-numeric value throws ClassCastException.
    return value == null ? null : ((Number) value).longValue();
  }

  /**
   * Parses a <code>ServerError</code> object from a <code>Map</code>.
   *
   * @param root the tree node parsed from JSON
   * @return the <code>ServerError</code> object
   */
  public static ServerError parseError(final Map root) {
    final ServerError error;

    // A plain string message is the flat error form. A missing message fails this test too and
    // falls to the nested branch, where it yields null.
    if (root.get("message") instanceof String) {
      final String message = (String) root.get("message");
      // The cast to Integer expects a code that fits in an int, since Jackson maps larger numbers
      // to Long.
      final Integer code = (Integer) root.get("code");

      // Both parts are required: a message without a code yields no error at all rather than a
      // partial one.
      if (message == null || code == null) {
        error = null;
      } else {
        error = new ServerError(message, code);
      }

    } else {
      // Any non-string message is read as an object with title, content, body, internalStatus,
      // requestId and extras.
      Map msg = (Map) root.get("message"); // Nested message object

      if (msg != null) {
        final String mTitle = (String) msg.get("title");
        final String mContent = (String) msg.get("content");
        final String mBody = (String) msg.get("body");
        final Integer mCode = (Integer) msg.get("internalStatus");
        final String mRequestId = (String) msg.get("requestId");

        final ArrayList mLogs = (ArrayList) msg.get("extras"); // Nested log messages
        final ArrayList<MessageExtra> extras;

        if (mLogs != null) {
          extras = new ArrayList<>();

          for (final Object l : mLogs) {
            final Map log = (Map) l;
            final String logTitle = (String) log.get("title");
            final String logContent = (String) log.get("content");
            final Integer logActionCode = (Integer) log.get("action");

            // An extra without an action code is dropped entirely, even when it has a title and
            // content.
            if (null == logActionCode) {
              continue;
            }

            final int actionCode = logActionCode;
            MessageAction action = null;

            // A linear search over the MessageAction constants. A code that matches none leaves
            // action null, and the extra is still added.
            for (final MessageAction a : MessageAction.values()) {
              if (a.code != actionCode) {
                continue;
              }
              action = a;
              break;
            }

            // Add
            extras.add(new MessageExtra(logTitle, logContent, action));
          }
        } else {
          // Null rather than an empty list marks that the server sent no extras.
          extras = null;
        }

        // Build error object
        error = new ServerError(mContent, mBody, mCode, mRequestId, mTitle, extras);
      } else {
        error = null;
      }
    }

    // Null means the response carried no recognisable error.
    return error;
  }

  /**
   * Parses <code>Map</code> from a JSON string.
   *
   * @param serverResponse the server result as a string
   * @return the <code>Map</code> tree node parsed from JSON
   */
  public static Map parseJson(final String serverResponse) throws NetworkException, IOException {
    //Do we have a response to parse?
    final boolean isEmptyResponse = serverResponse == null;

    // A null response yields an empty map instead of an exception. An empty string does not reach
    // here; it fails the token check below.
    if (isEmptyResponse){
      return new HashMap();
    }

    //Check if the response is a valid JSON or not
    final JsonFactory jsonFactory = new JsonFactory();

    final JsonParser jp = jsonFactory.createParser(serverResponse);

    try{
      // Only a top-level object is accepted. For example, "[1,2]" starts with START_ARRAY, and
      // empty text gives no token at all, so both throw NetworkException.
      if (jp.nextToken() != JsonToken.START_OBJECT) {
        // No valid JSON returned from server
        throw new NetworkException("ERROR", "Invalid server response", null, null, null);
      }

      //Starting JSON Parsing from here
      final ObjectMapper objectMapper = new ObjectMapper();

      // The parser already sits on START_OBJECT, and readValue reads the whole object from that
      // token.
      final HashMap root = objectMapper.readValue(jp, new MapTypeReference());

      return root;
    }finally{
      try{
        // Closing in finally releases the parser both on success and when NetworkException is
        // thrown. A failure while closing is swallowed so it cannot replace the real result.
        jp.close();
      }catch(final Exception e){
        //Ignore
      }
    }
  }

  /**
   * Parses the subscription plans from a JSON string.
   *
   * @param serverResponse the server result as string
   * @return a proper <code>AccountInfo</code> object
   */
  public static AccountInfo parseSubscriptions(final String serverResponse) throws NetworkException, IOException {
    final Map root = parseJson(serverResponse);

    final String nonce = (String) root.get("nonce");

    //1 is yearly subscription, 2 is monthly subscription
    final Map data = (Map) root.get("data");
    // The data, yearly and monthly objects must all be present; if any is absent, the get on it
    // throws NullPointerException.
    final Map yearly = (Map) data.get("yearly");
    final String yearlySignature = (String) yearly.get("signature");
    final String yearlyPlanId = (String) yearly.get("planId");
    final Map monthly = (Map) data.get("monthly");
    final String monthlySignature = (String) monthly.get("signature");
    final String monthlyPlanId = (String) monthly.get("planId");

    final SubscriptionPlan yearlySubscription =
        new SubscriptionPlan(1, yearlySignature, yearlyPlanId);

    final SubscriptionPlan monthlySubscription =
        new SubscriptionPlan(2, monthlySignature, monthlyPlanId);

    // The list order is fixed: yearly first, then monthly.
    final ArrayList subscriptions = new ArrayList();
    subscriptions.add(yearlySubscription);
    subscriptions.add(monthlySubscription);

    // The error is read from the same root, so plans and an error can come back together.
    final ServerError error = parseError(root);

    return new AccountInfo(subscriptions, nonce, error);
  }

  /**
   * Parse user info.
   *
   * @return a proper <code>AccountInfo</code> object
   */
  public static AccountInfo parseUserInfo(final String serverResponse) throws NetworkException, IOException {

    final Map root = parseJson(serverResponse);

    final String email = (String) root.get("email");
    final String firstName = (String) root.get("firstName");
    final String lastName = (String) root.get("lastName");
    final String uid = (String) root.get("uid");
    final Long timestamp = toLong(root.get("timestamp"));
    final String nonce = (String) root.get("nonce");
    final String token = (String) root.get("token");
    final String signature = (String) root.get("signature");
    final String signatureNoHash = (String) root.get("signatureNoHash");
    final Integer deviceCheck = (Integer) root.get("deviceCheck");

    Object o = root.get("access");
    final ArrayList accesses = new ArrayList();

    // Only the object form of access is read. An absent or differently shaped value leaves the
    // list empty.
    if (o != null && o instanceof LinkedHashMap) {

      final LinkedHashMap linkedHashMap = (LinkedHashMap) o;

      // Each key names one product, and each entry becomes one ProductAccess.
      for (final String key : (Set<String>) linkedHashMap.keySet()) {
        if (key == null) {
          continue;
        }

        // An entry whose value is not an object throws ClassCastException on this cast.
        final LinkedHashMap access = (LinkedHashMap) linkedHashMap.get(key);

        if (access == null) {
          continue;
        }

        final Long invalidationDate = toLong(access.get("invalidationDate"));
        final String invalidationType = (String) access.get("provider");

        final boolean isGroupUser;
        // Each premium flag defaults to false when its key is absent.
        if (access.containsKey("group_premium")) {
          isGroupUser = (Boolean) access.get("group_premium");
        } else {
          isGroupUser = false;
        }

        final boolean isIndividualPremium;
        if (access.containsKey("individual_premium")) {
          isIndividualPremium = (Boolean) access.get("individual_premium");
        } else {
          isIndividualPremium = false;
        }

        final boolean isIpPremium;
        if (access.containsKey("ip_premium")) {
          isIpPremium = (Boolean) access.get("ip_premium");
        } else {
          isIpPremium = false;
        }

        // The flags are passed in a different order than they are read: individual, then ip, then
        // group.
        final ProductAccess accessObj = new ProductAccess(key, invalidationDate, invalidationType,
            isIndividualPremium, isIpPremium, isGroupUser);
        accesses.add(accessObj);
      }
    }

    //Build site info
    SiteInfo siteInfo = null;
    // The siq block is optional; without an object there, siteInfo stays null.
    o = root.get("siq");

    if (o != null && o instanceof LinkedHashMap) {
      final LinkedHashMap subs = (LinkedHashMap) o;
      final String accountId = (String) subs.get("accountId");
      final String siteName = (String) subs.get("siteName");
      final String access = (String) subs.get("access");
      siteInfo = new SiteInfo(accountId, siteName, access);
    }

    //Sorted info
    String accessSummary = null;

    // With no accesses, the summary stays null rather than an empty string.
    if (accesses.size() > 0) {
      //Sort the accesses
      Collections.sort(accesses, ProductAccess.BY_PRODUCT);

      //Create a string representation of its content (join values)
      for (final Object a : accesses) {
        if (accessSummary == null) {
          accessSummary = "";
        }

        final ProductAccess a2 = (ProductAccess) a;
        final String type = a2.type.code;
        // Each access adds its type code, followed by its invalidation date when there is one,
        // with no separator. For example, type A with no date and then type B with date 5 give
        // "AB5".
        accessSummary += (a2.invalidationDate != null ? type + a2.invalidationDate : type);
      }
    }

    final ServerError error = parseError(root);

    // The error travels alongside the user data, so a caller may get both at once.
    return new AccountInfo(email, firstName, lastName, timestamp, nonce, uid, token, accessSummary,
        accesses, signature, deviceCheck, siteInfo, error);
  }
}
