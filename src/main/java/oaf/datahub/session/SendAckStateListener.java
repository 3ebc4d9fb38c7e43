/*
 * Forwards each state of the rebuilt ACK subject, starting with SEND_ACK, to Session.doNext, which
 * performs that step.
 */
package oaf.datahub.session;

import rx.functions.Action1;

class SendAckStateListener implements Action1<Session.SessionState> {
    final Session session;

    SendAckStateListener(Session session) {
        this.session = session;
    }

    @Override
    public void call(Session.SessionState sessionState) {
        onState(sessionState);
    }

    public void onState(Session.SessionState state) {
        session.log.trace("doNext:{}.", state);
        session.doNext(state);
    }

}
