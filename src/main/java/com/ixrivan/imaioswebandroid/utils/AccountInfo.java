/*
 * Holds the result of one parsed server response as public fields. Each constructor fills only the
 * fields for one kind of result (user info, server time, subscription plans, or error only) and
 * leaves the others null. The fields other than error stay mutable after construction. error is
 * final, so every constructor must set it, even to null.
 */
package com.ixrivan.imaioswebandroid.utils;

import java.util.ArrayList;
import java.util.List;

import app.model.ServerError;
import app.model.SiteInfo;

public final class AccountInfo {
  public String email;
  public String firstName;
  public String lastName;
  public Long timestamp;
  public String nonce;
  public String uid;
  public String token;
  public String signature;
  public List subscriptions; //list of SubscriptionPlan objects
  public List accesses; //list of AccessInfo objects
  public Integer deviceCheck;
  public String accessSummary;
  public SiteInfo siteInfo;
  public Long serverTime;
  public final ServerError error;

  //Constructor for user info result
  public AccountInfo(final String email, final String firstName, final String lastName, final Long timestamp,
      final String nonce, final String uid, final String token, final String accessSummary,
      final ArrayList accesses, final String signature, final Integer deviceCheck,
      final SiteInfo siteInfo, final ServerError error) {
    this.email = email;
    this.firstName = firstName;
    this.lastName = lastName;
    this.timestamp = timestamp;
    this.nonce = nonce;
    this.uid = uid;
    this.token = token;
    this.accessSummary = accessSummary;
    // The list reference is stored as passed, so later changes to the caller's list show up here.
    this.accesses = accesses;
    this.signature = signature;
    this.deviceCheck = deviceCheck;
    this.error = error;
    this.siteInfo = siteInfo;
  }

  //Constructor for server time result
  public AccountInfo(final Long serverTime, ServerError error) {
    // Only serverTime and error are set here; every user and subscription field stays null.
    this.serverTime = serverTime;
    this.error = error;
  }

  //Constructor for subscription plans result
  public AccountInfo(final ArrayList subscriptions, final String nonce, ServerError error) {
    // A subscription result carries the nonce but no user fields, timestamp or signature.
    this.nonce = nonce;
    this.subscriptions = subscriptions;
    this.error = error;
  }

  //Constructor for error-only result
  public AccountInfo(final ServerError error) {
    // Every data field stays null, so callers should look at error first.
    this.error = error;
  }
}
