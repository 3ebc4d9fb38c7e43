/*
 * Four plain event markers that carry no data or behaviour.
 */
package com.ralnonia.lib.bean;

public enum LocalEvent {
	OK,
	END,
	SUCCESS, FAIL,
}
