package oaf.datahub;

import oaf.datahub.protocol.CmdMgr;

import rx.functions.Action1;

// Sends the auth command for the connected device once the timer fires
class AuthAction implements Action1 {
    final DatahubInit datahubInit;
    final String address;

    AuthAction(DatahubInit datahubInit, String address) {
        this.datahubInit = datahubInit;
        this.address = address;
    }

    @Override
    public void call(Object seconds) {
        // The timer's Long tick value is unused. Only the stored address is authenticated.
        authDevice((Long) seconds);
    }

    public void authDevice(Long seconds) {
        CmdMgr.getInstance().auth(address);
    }
}
