package com.rennonor.schooldiarytracker.network;

/**
 * Transport types a client may use.
 */
public enum TransportType {
	/**
	 * ordinal() follows declaration order, so reordering changes ServerSentEvents=0,
	 * LongPolling=1, Auto=2.
	 */
	ServerSentEvents,
	LongPolling,
	Auto;
}
