/*
 * Carries a billing response code and debug message. kind records which constructor built the
 * object: 0 for the empty form, 1 for the no-argument form used by copy, 2 for the
 * code-and-message form.
 */
package app.anatomy.core;

public final class BillingResult {
    public int responseCode;
    public String debugMessage;
    public final int kind;

    public BillingResult() {
        this.kind = 1;
    }

    public static BillingResult createEmpty() {
        return new BillingResult(0);
    }

    public BillingResult(int responseCode, String debugMessage) {
        this.kind = 2;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /**
     * A copy is always kind 1, so copying a kind 2 result, whose toString gives the default object
     * text, yields one that prints its code and message.
     */
    public final BillingResult copy() {
        BillingResult billingResult = new BillingResult();
        billingResult.responseCode = this.responseCode;
        billingResult.debugMessage = this.debugMessage;
        return billingResult;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                return "Response Code: " + this.responseCode + ", Debug Message: " + this.debugMessage;
            default:
                return super.toString();
        }
    }

    /**
     * The int argument is ignored; the result has code 0 and an empty debug message.
     */
    public BillingResult(int i) {
        this.kind = 0;
        this.debugMessage = "";
    }
}
