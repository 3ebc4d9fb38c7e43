/*
 * Runs when no ACK arrives within Session's 1000 ms ACK timer. It fails the current session
 * subject, then resends through doProcess, which counts the attempt.
 */
package oaf.datahub.session;

import rx.functions.Action1;

class AckTimeoutListener implements Action1<Throwable> {
    final Session session;

    AckTimeoutListener(Session session) {
        this.session = session;
    }

    @Override
    public void call(Throwable throwable) {
        onAckTimeout(throwable);
    }

    public void onAckTimeout(Throwable throwable) {
        session.subject.onError(new RuntimeException("Receive ACK timeout, try send again:" + session.has_try_send));
        session.doProcess();
    }
}
