/*
 * Event bus subscriber for raw read chunks; its handler ignores every chunk.
 */
package oaf.datahub.aio;

import org.fenvivio.EventRead;

public class ReadL1 {

    public void onEventBackgroundThread(EventRead.L0ReadDone event) {
    }
}
