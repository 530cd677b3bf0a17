/*
 * Callback receiving a BillingResult through onResult and a bare completion signal through onDone.
 */
package app.anatomy.core;

public interface ResultListener {
    void onResult(BillingResult billingResult);

    void onDone();
}
