/*
 * Error handler for the rebuilt ACK subject. It logs every error, but resends via doProcess only
 * for a TimeoutException, raised after 30 seconds with no new state.
 */
package oaf.datahub.session;

import java.util.concurrent.TimeoutException;

import rx.functions.Action1;

class SendAckErrorListener implements Action1<Throwable> {
    final Session session;

    SendAckErrorListener(Session session) {
        this.session = session;
    }

    @Override
    public void call(Throwable throwable) {
        onError(throwable);
    }

    public void onError(Throwable t) {
        session.log.error("onError {}.", t.toString());
        if (t instanceof TimeoutException) {
            session.doProcess();
        }
    }

}
