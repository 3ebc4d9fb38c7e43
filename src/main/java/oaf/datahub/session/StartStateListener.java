/*
 * Forwards each state of the request's subject, beginning with START, to Session.doNext, which
 * sends the frame, the ACK or a timing step.
 */
package oaf.datahub.session;

import rx.functions.Action1;

class StartStateListener implements Action1<Session.SessionState> {
    final Session session;

    StartStateListener(Session session) {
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
