/*
 * Forwards the game's analytics to the DevToDev SDK singleton, one static method per SDK call,
 * passing arguments through as given except for the hundredths conversion.
 */
package com.jalrorel.game.wonderwood;

import com.devtodev.analytics.external.analytics.DTDAnalytics;

/**
 * DevToDev analytics calls of the game.
 */
class d2dMy {

	static void d2dSendTutorEvent(int step) {
		DTDAnalytics.INSTANCE.tutorial(step);
	}

	static void d2dSetUserPropStr(String property, String value) {
		DTDAnalytics.INSTANCE.setUserProperty(property, value);
	}

	static void d2dSetUserPropInt(String property, int value) {
		DTDAnalytics.INSTANCE.setUserProperty(property, value);
	}

	// The value is in hundredths: 150 is sent as 1.5.
	static void d2dSetUserPropInt100(String property, int value) {
		// Dividing by the double 100.0 keeps the fraction; integer division would turn 150 into 1.
		DTDAnalytics.INSTANCE.setUserProperty(property, value / 100.0);
	}

	static void d2dSendEvent(String key, String value) {
		DTDAnalytics.INSTANCE.customEvent(key, value);
	}

	static void d2dSendLevelUpEvent(int level, int score, int dvizh) {
		DTDAnalytics.INSTANCE.levelUp(level, score, dvizh);
	}

	static void d2dSendCurrentBalance(int id, int balance) {
		DTDAnalytics.INSTANCE.currentBalance(id, balance);
	}
}
