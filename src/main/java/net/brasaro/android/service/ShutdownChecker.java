/*
 * Runs when the service's shutdown timer fires. It stops an idle service, or else re-arms the
 * timer so the check repeats every 30 seconds while work remains.
 */
package net.brasaro.android.service;

final class ShutdownChecker implements Runnable {

    private SkyscannerService service;

    ShutdownChecker(SkyscannerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (service.shouldStop()) {
            service.stopSelf();
        } else {
            service.resetShutdownTimer();
        }
    }

}
