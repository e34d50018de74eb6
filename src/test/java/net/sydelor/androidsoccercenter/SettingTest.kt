/*
 * Opens the settings screen from the main screen, clicks list items by position and reads back the
 * toast each click leaves. The tap lambda builds the item view itself and idles the app, so an
 * answer that arrives asynchronously has posted its toast before it is read.
 */
package net.sydelor.androidsoccercenter

import android.widget.ListView
import net.sydelor.androidsoccercenter.common.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 13: the settings list; donations go through the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {

    @Test
    fun donationsAnswerUnpaidAndLicenseShowsLicense() {
        val settings = AppDriver.tap(AppDriver.start(), R.id.main_setting_btn) as SettingActivity
        val list = settings.findViewById<ListView>(R.id.setting_list)
        val tap = { position: Int ->
            list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
            AppDriver.idle()
            AppDriver.toast()
        }

        assertEquals(5, list.adapter.count)
        assertEquals("Error. Retry later.", tap(0))
        assertEquals("License", tap(4))
    }
}
