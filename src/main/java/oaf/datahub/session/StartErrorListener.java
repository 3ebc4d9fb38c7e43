/*
 * Logs every error from the request's subject, but resends through doProcess only on a
 * TimeoutException, raised after 30 seconds with no state change.
 */
package oaf.datahub.session;

import java.util.concurrent.TimeoutException;

import rx.functions.Action1;

class StartErrorListener implements Action1<Throwable> {
    final Session session;

    StartErrorListener(Session session) {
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
