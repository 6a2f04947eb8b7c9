package analytics

import com.email.sdk.mail.statistics.event.IEvent
import com.email.sdk.utils.Logger2

/**
 * Stand-in for the statistics service the WPS SDK reports its mail events to (which kinds of mail were stored): the
 * service is not part of this program, so an event is only logged.
 */
object StatisticsReporter {
    @JvmStatic
    fun track(event: IEvent?) {
        Logger2.d("StatisticsReporter", "statistics event not reported: $event")
    }
}
