/*
 * Runs when the request's subject completes, either after the ACK write finishes or right after a
 * success ACK to the reset command. It posts RespondData with the saved reply, then starts the
 * next queued request.
 */
package oaf.datahub.session;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.RespondData;

import rx.functions.Action0;

class StartCompleteListener implements Action0 {
    final Session session;

    StartCompleteListener(Session session) {
        this.session = session;
    }

    @Override
    public void call() {
        session.log.debug("onComplete.");
        session.log.debug("Session instruction={},", session.instruction);
        session.log.debug("Session respond={},", session.respond);
        EventBus.getDefault().post(new RespondData(session.instruction, session.respond));
        session.processHead();
    }
}
