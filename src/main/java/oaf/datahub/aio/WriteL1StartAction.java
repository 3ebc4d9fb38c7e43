/*
 * Value callback of WriteL1's subscription: each START or NEXT value makes one l0.write attempt.
 */
package oaf.datahub.aio;

import rx.functions.Action1;

class WriteL1StartAction implements Action1 {
    final WriteL1 writeL1;

    WriteL1StartAction(WriteL1 writeL1) {
        this.writeL1 = writeL1;
    }

    @Override
    public void call(Object object) {
        startWrite((WriteL1.WriteL1State) object);
    }

    public void startWrite(WriteL1.WriteL1State event) {
        // A false result needs no handling here, because each shown WriteL0 posts L0WriteFail
        // itself, and that event drives the retry.
        if (writeL1.l0.write()) {
            writeL1.log.trace("[{}-{}]. write operation was initiated successfully", WriteL1.prefix, writeL1.step++);
        }
    }
}
