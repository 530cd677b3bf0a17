package app.anatomy.core;

import com.google.android.gms.internal.play_billing.q2_2;

import java.util.ArrayList;

/**
 * Mutable state for one purchase flow, with no synchronization of its own.
 */
public final class PurchaseFlowState {

    public androidx.activity.result.j_2 launcher;
    public boolean ready;
    public boolean cancelled;
    public String token;
    public String accountId;
    public q2_2 connectionState;
    public ArrayList pendingPurchases;
}
