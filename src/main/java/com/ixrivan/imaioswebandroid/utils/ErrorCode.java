package com.ixrivan.imaioswebandroid.utils;

/**
 * Server error codes, each tied to the HTTP status category it arrives with.
 */
public enum ErrorCode {

  UNKNOWN_ERROR(HttpStatusCategory.SERVER_ERROR, -1),

  /**
   * Has no category, so code that reads category must handle null here.
   */
  INTERNAL_MOBILE(null, 7765),

  /** 400 Bad Request HTTP status code. Invalid or missing parameters. */
  INVALID_OR_MISSING_PARAMETERS(HttpStatusCategory.BAD_REQUEST, 400001),

  /** 400 Bad Request HTTP status code. Invalid password format. */
  INVALID_PASSWORD_FORMAT(HttpStatusCategory.BAD_REQUEST, 400002),

  /** 400 Bad Request HTTP status code. */
  INVALID_MODULE_CODE_OR_VERSION(HttpStatusCategory.BAD_REQUEST, 400003),

  /** 401 Unauthorized HTTP status code. Login or password invalid. */
  LOGIN_OR_PASSWORD_INVALID(HttpStatusCategory.UNAUTHORIZED, 401001),

  /** 401 Unauthorized HTTP status code. Social login token invalid. */
  SOCIAL_LOGIN_TOKEN_INVALID(HttpStatusCategory.UNAUTHORIZED, 401002),

  /** 401 Unauthorized HTTP status code. */
  JWT_TOKEN_EXPIRED(HttpStatusCategory.UNAUTHORIZED, 401003),

  /** 401 Unauthorized HTTP status code. */
  JWT_INVALID_USER(HttpStatusCategory.UNAUTHORIZED, 401004),

  JWT_ERROR_USER(HttpStatusCategory.SERVER_ERROR, 420000),

  /** 200 OK HTTP status code. */
  INVALID_NONCE(HttpStatusCategory.SUCCESS, 200006);

  /**
   * May be null; see INTERNAL_MOBILE.
   */
  public final HttpStatusCategory category;
  /**
   * Most codes are the HTTP status times 1000 plus a sequence, e.g. 401003 is the third 401 code.
   */
  public final int code;

  ErrorCode(final HttpStatusCategory category, final int code) {
    this.category = category;
    this.code = code;
  }

  /**
   * Linear scan that returns the first constant with this code. Any code not listed maps to
   * UNKNOWN_ERROR, never null.
   */
  public static ErrorCode fromCode(int code){
    for (final ErrorCode e : ErrorCode.values()){
      if (e.code == code) {
        return e;
      }
    }
    return UNKNOWN_ERROR;
  }

}
