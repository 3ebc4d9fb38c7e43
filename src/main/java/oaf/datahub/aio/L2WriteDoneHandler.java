/*
 * Completion callback for an L2 write: logs a trace line with the writer's prefix and next step
 * number, then posts L2WriteDone carrying the writer's type on the default EventBus.
 */
package oaf.datahub.aio;

import de.greenrobot.event.EventBus;

import org.fenvivio.EventWrite;

import rx.functions.Action0;

class L2WriteDoneHandler implements Action0 {

    final WriteL2 writer;

    L2WriteDoneHandler(WriteL2 writer) {
        this.writer = writer;
    }

    @Override
    public void call() {
        // The post-increment both logs the current step and advances the writer's shared counter,
        // so later log lines from the same writer get the next number.
        writer.log.trace("[{}-{}]. send Event: L2WriteDone", WriteL2.prefix, writer.step++);

        EventBus.getDefault().post(new EventWrite.L2WriteDone(writer.type));
    }
}
