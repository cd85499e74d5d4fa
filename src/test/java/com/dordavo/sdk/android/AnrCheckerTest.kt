package com.dordavo.sdk.android

import com.dordavo.sdk.android.core.AnrChecker
import com.dordavo.sdk.android.core.Utils
import com.unity3d.player.UnityPlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The ANR checker reports a main thread that does not answer its probe. */
@RunWith(RobolectricTestRunner::class)
class AnrCheckerTest {
    @Test
    fun aBlockedMainThreadIsReportedAndItsScoreAddedToTheStoredOne() {
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        Utils.getSharedPreferences().edit().putInt("sdk_anr_score", 4).commit()
        SdkTestSupport.Output().use { out ->
            runBlocking { AnrChecker.checkForAnr() } // the main looper is paused: the probe is never answered
            assertTrue(SdkTestSupport.await { out.text().contains("ThinkingData track anr_detected") })
            assertEquals(9, Utils.anrScore) // a lone ANR scores 5
        }
    }
}
