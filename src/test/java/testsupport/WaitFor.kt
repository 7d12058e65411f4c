package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper's due tasks, at least once, until the condition holds or 20 seconds pass:
 * answers from local servers arrive on other threads and are posted to the main thread.
 */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    } while (!condition() && System.currentTimeMillis() < deadline)
}
