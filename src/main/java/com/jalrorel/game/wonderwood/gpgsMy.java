package com.jalrorel.game.wonderwood;

import android.content.Intent;

import com.google.android.gms.games.PlayGames;

/**
 * Google Play Games: sign-in and achievements. The achievement ids by index are the
 * achievements array among the game's resources.
 */
class gpgsMy {
	static final int RC_ACHIEVEMENTS = 9003;

	static void GPGSstart() {
		PlayGames.signIn(s4eVSE.ONA);
	}

	static void GPGSsignOut() {
		PlayGames.signOut(s4eVSE.ONA);
	}

	static void GPGSopenAwards() {
		s4eVSE.ONA.startActivityForResult(PlayGames.getAchievementsIntent(s4eVSE.ONA), RC_ACHIEVEMENTS);
	}

	// An index outside the list is ignored.
	static void GPGSaddAward(int idx) {
		String[] ids = s4eVSE.ONA.getResources().getStringArray(R.array.achievements);
		if (idx >= 0 && idx < ids.length) GPGSaddAwardName(ids[idx]);
	}

	static void GPGSaddAwardName(String id) {
		PlayGames.unlock(s4eVSE.ONA, id);
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_ACHIEVEMENTS && resultCode == PlayGames.RESULT_RECONNECT_REQUIRED) GPGSsignOut();
	}
}
