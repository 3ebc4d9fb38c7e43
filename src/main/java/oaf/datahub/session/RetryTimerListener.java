/*
 * Fires 200 ms after a failed write and resends the current request through doProcess, which
 * counts the attempt.
 */
package oaf.datahub.session;

import rx.functions.Action1;

class RetryTimerListener implements Action1<Long> {
    final Session session;

    RetryTimerListener(Session session) {
        this.session = session;
    }

    @Override
    public void call(Long aLong) {
        onTimer(aLong);
    }

    public void onTimer(Long aLong) {
        session.doProcess();
    }

}
