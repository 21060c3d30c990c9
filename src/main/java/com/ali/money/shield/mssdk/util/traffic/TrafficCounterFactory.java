/*
 * Maps a type code to a lazily created, reused TrafficCounter: 0 uses reflection, 1 a single-value
 * file, 2 a table file.
 */
package com.ali.money.shield.mssdk.util.traffic;

public class TrafficCounterFactory {
	private static ReflectTrafficCounter reflectCounter;
	private static FileTrafficCounter fileCounter;
	private static TableFileTrafficCounter tableCounter;

	public static TrafficCounter getCounter(int type) {
		TrafficCounter counter;
		switch (type) {
		case 0:
			if (reflectCounter == null) {
				reflectCounter = new ReflectTrafficCounter();
			}
			counter = reflectCounter;
			break;
		case 1:
			if (fileCounter == null) {
				fileCounter = new FileTrafficCounter();
			}
			counter = fileCounter;
			break;
		case 2:
			if (tableCounter == null) {
				tableCounter = new TableFileTrafficCounter();
			}
			counter = tableCounter;
			break;
		// Unknown codes fall back to the reflective counter, sharing the same instance as type 0.
		default:
			if (reflectCounter == null) {
				reflectCounter = new ReflectTrafficCounter();
			}
			counter = reflectCounter;
			break;
		}
		return counter;
	}

}
