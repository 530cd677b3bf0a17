/*
 * Receives a single string value, as passed to PurchaseVerifier.
 */
package app.support;

public interface StringCallback {
   void onResult(String value);
}
