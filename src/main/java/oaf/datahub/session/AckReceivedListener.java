/*
 * onNext handler for Session's ACK timer; Session only ever completes that subject, and onAck does
 * nothing.
 */
package oaf.datahub.session;

import rx.functions.Action1;

class AckReceivedListener implements Action1<Session.SessionState> {
    final Session session;

    AckReceivedListener(Session session) {
        this.session = session;
    }

    @Override
    public void call(Session.SessionState sessionState) {
        onAck(sessionState);
    }

    public void onAck(Session.SessionState state) {
    }
}
