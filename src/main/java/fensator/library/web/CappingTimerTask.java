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
        CappingService.fetchStatus(CappingService.path);
    }
}
