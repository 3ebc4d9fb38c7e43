/*
 * Value callback of WriteL2's subscription: every START or NEXT value writes the chunk at
 * WriteL2's current offset.
 */
package oaf.datahub.aio;

import rx.functions.Action1;

class WriteL2NextAction implements Action1 {
    final WriteL2 writeL2;

    WriteL2NextAction(WriteL2 writeL2) {
        this.writeL2 = writeL2;
    }

    @Override//onNext
    public void call(Object object) {
        writeNextPack((WriteL2.WriteL2State) object);
    }

    public void writeNextPack(WriteL2.WriteL2State event) {
        writeL2.doWrite();
    }
}
