package app.threads;

import app.anatomy.core.PurchasesResponseListener;
import app.support.BillingHelper;

/**
 * A background thread whose job is chosen by kind. 1: after a failed purchases query, waits a
 * second and asks the store again, with the same listener (target).
 */
public final class WorkerThread extends Thread {
    public final Object target;
    public final int kind;

    public WorkerThread(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
            BillingHelper.queryPurchases("inapp", (PurchasesResponseListener) target);
        }
    }
}
