package fensator.library.web;

import java.util.TimerTask;

/**
 * One poll of the capping status, run by the service's timer: it asks the server again on the
 * path the last answer left.
 */
public final class CappingTimerTask extends TimerTask {
    public final CappingService service;
    public final int kind;

    public CappingTimerTask(CappingService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Once the user chose to go on with this device on the capping page, the next request is
        // the determined one ("hello", determined=1), which gives this device the account back.
        if (Boolean.TRUE.equals(CappingService.cappingAccepted)) {
            CappingService.cappingAccepted = false;
            CappingService.initialRequest = true;
        }
        CappingService.fetchStatus(CappingService.path);
    }
}
