package com.newland.mtype.event;

import android.os.Handler;

/** Stand-in for the newland ME15 reader SDK: receives the reader's events. */
public interface DeviceEventListener<E> {
	void onEvent(E event, Handler handler);

	Handler getUIHandler();
}
