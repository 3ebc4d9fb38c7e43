/*
 * Completion handler for a session subject that was rebuilt to send an ACK after an earlier error.
 * Once the ACK write finishes, it posts RespondData with the saved reply and starts the next
 * queued request.
 */
package oaf.datahub.session;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.RespondData;

import rx.functions.Action0;

class SendAckCompleteListener implements Action0 {
    final Session session;

    SendAckCompleteListener(Session session) {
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
