/*
 * Error callback for an L2 write: logs every throwable, then posts L2WriteFail on the default
 * EventBus unless the error is an OperationCanceledException. Like the done handler, it advances
 * the writer's shared step counter when it reports.
 */
package oaf.datahub.aio;

import android.accounts.OperationCanceledException;

import de.greenrobot.event.EventBus;

import org.fenvivio.EventWrite;

import rx.functions.Action1;

class L2WriteErrorHandler implements Action1 {

    final WriteL2 writer;

    L2WriteErrorHandler(WriteL2 writer) {
        this.writer = writer;
    }

    @Override
    public void call(Object o) {
        // The raw Action1 signature takes Object, so a non-Throwable argument fails here with a
        // ClassCastException before anything is logged.
        reportFailure((Throwable) o);
    }

    public void reportFailure(Throwable throwable) {
        writer.log.error("L2Write", throwable);

        if (throwable instanceof OperationCanceledException) {
            // a cancelled write is not reported as a failure

        } else {
            // The step counter advances only on this branch, so a cancelled write leaves the
            // numbering unchanged.
            writer.log.error("[{}-{}]. send Event: L2WriteFail", WriteL2.prefix, writer.step++);
            EventBus.getDefault().post(new EventWrite.L2WriteFail());

        }


    }
}
