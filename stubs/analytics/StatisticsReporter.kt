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

    /** The reading screen's timings: not reported either, only logged. */
    object Analytics {
        @JvmStatic
        fun reportLoadBodyTime(accountName: String?, bodySize: Int, costMillis: Long) {
            Logger2.d("StatisticsReporter", "body load time not reported: $bodySize in $costMillis ms")
        }
    }
}
