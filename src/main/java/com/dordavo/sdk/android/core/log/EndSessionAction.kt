/*
 * Records the stay session, then resets SdkLog.sessionStayStart to zero.
 */
package com.dordavo.sdk.android.core.log

internal class EndSessionAction {

    suspend operator fun invoke() {
        SdkLog.recordStaySession()
        SdkLog.sessionStayStart = 0
    }
}
