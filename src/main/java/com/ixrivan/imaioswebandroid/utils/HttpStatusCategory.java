package com.ixrivan.imaioswebandroid.utils;

/**
 * Categorization of http response status codes.
 */
public enum HttpStatusCategory {

  /** 200 OK HTTP status code. */
  SUCCESS(new int[]{200}, false),

  /** 408 Request Timeout HTTP status code. */
  TIMEOUT(new int[]{408}, true),

  /** 400 Bad Request HTTP status code. */
  BAD_REQUEST(new int[]{400}, true),

  /** 401 Unauthorized HTTP status code. */
  UNAUTHORIZED(new int[]{401}, false),

  /** 402 HTTP status code. */
  REQUEST_FAILED(new int[]{402}, true),

  /** 403 Forbidden HTTP status code. */
  FORBIDDEN(new int[]{403}, false),

  /** 404 Not Found HTTP status code. */
  NOT_FOUND(new int[]{404}, true),

  /** 429 Too Many Requests HTTP status code. */
  TOO_MANY_REQUESTS(new int[]{429}, true),

  /** 500 Internal Server Error HTTP status code. */
  SERVER_ERROR(new int[]{500}, true),

  /** 503 Service Unavailable HTTP status code. */
  SERVICE_UNAVAILABLE(new int[]{503}, true),

  /** 501 Not Implemented HTTP status code. */
  NOT_IMPLEMENTED(new int[]{501}, false),

  /** 418 I'm a teapot HTTP status code. */
  TEAPOT(new int[]{418}, true),

  REDIRECT(new int[]{302}, false),

  UNKNOWN(new int[]{0}, true);

  /**
   * Public array, so its contents can be changed from outside the enum.
   */
  public final int[] codes;
  public final boolean retryable;

  HttpStatusCategory(final int[] codes, final boolean retryable){
    this.codes = codes;
    this.retryable = retryable;
  }

  /**
   * Null and unmatched statuses both give UNKNOWN, never null. A status of 0 matches UNKNOWN
   * directly.
   */
  public static HttpStatusCategory fromStatusCode(Integer status){
    if (null == status) {
      return UNKNOWN;
    }

    // Scans in declaration order and returns the first category listing the status. Each status
    // currently appears only once.
    for (final HttpStatusCategory e : HttpStatusCategory.values()){
      for (final int code : e.codes){
        // Safe to unbox here because null was handled above.
        if (code == status) {
          return e;
        }
      }
    }

    return UNKNOWN;
  }
}
