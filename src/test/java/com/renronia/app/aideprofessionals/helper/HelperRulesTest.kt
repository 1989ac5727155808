/*
 * Asserts fixed input-to-output pairs for the helpers: paged-list URL builders, text, name,
 * currency and phone formatters, age and experience wording, and the mapping of status codes to
 * labels and colours. Dates are built relative to the current day, so the expected ages hold on
 * any day the tests run. Robolectric supplies the Application whose colour resources the status
 * checks compare against.
 */
package com.renronia.app.aideprofessionals.helper

import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.UrlHelper
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.helper.auth.MobileNumberFormatter
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.NameFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.helper.request.AppointmentStatus
import com.renronia.app.aideprofessionals.helper.request.RequestHelper
import com.renronia.app.aideprofessionals.helper.request.StatusDisplay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/**
 * The rules the request, appointment and profile screens rest on.
 */
@RunWith(RobolectricTestRunner::class)
class HelperRulesTest {

    @Test
    fun urlsForPagedLists() {
        assertEquals("requests/mp/5/2", UrlHelper.buildPullRequestUrl("5", 2))
        // The daily flag inserts a daily segment between the prefix and the id and page.
        assertEquals("requests/mp/daily/5/2", UrlHelper.buildPullRequestUrl("5", 2, true))
        assertEquals("appointments/daily/3", UrlHelper.buildPullApptUrl(3, true))
        assertEquals("follow-up/5/1", UrlHelper.buildPullFollowUrl("5", 1))
    }

    @Test
    fun formatters() {
        // In bulleted text the first item has no leading space, and each later item starts a new
        // line with a space before its bullet.
        assertEquals("• a\n • b", StringArrayFormatter(listOf("a", "b"), true).getDisplayForText())
        assertEquals("a,\nb,", StringArrayFormatter(listOf("a", "b")).getDisplayForTextWComma())
        // Only the first word of the first name is kept and capitalised, and the last name shrinks
        // to an initial with a dot, so maria luisa cruz gives Maria C. An empty last name leaves
        // no dot and no trailing space.
        assertEquals("Maria C.", NameFormatter("maria luisa", "cruz").getDisplayForList())
        assertEquals("Jose", NameFormatter("jose", "").getDisplayForList())
        assertEquals("1,234.50", CurrencyFormatter.getDisplay(1234.5))
        // A local number loses its leading 0 in favour of +63, and a number already in
        // international form comes back unchanged.
        assertEquals("+639171234567", MobileNumberFormatter.prepMobileNumber("09171234567"))
        assertEquals("+639171234567", MobileNumberFormatter.prepMobileNumber("+639171234567"))
        assertEquals("07", DateFormatter.prependZero(7))
        // maintenanceFee(150.0) must return exactly 30.0, a fifth of the amount.
        assertEquals(30.0, RequestHelper.maintenanceFee(150.0), 0.0)
    }

    @Test
    fun agesAndExperience() {
        // The birthday fell thirty years and ten days ago, so the age is 30 whole years.
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -30); add(Calendar.DAY_OF_YEAR, -10) }
        assertEquals(30, DateFormatter.getAge(DateFormatter.serverDateFormat.format(born.time)))
        assertEquals("30 Years", DateFormatter.getExperienceSimple(born))
        val baby = Calendar.getInstance().apply { add(Calendar.MONTH, -5); add(Calendar.DAY_OF_MONTH, -1) }
        assertEquals("5 mos", DateFormatter.getAge(baby))
        // For five months getAgeInt gives 0.05, which is compared with a tiny tolerance because it
        // is a double.
        assertEquals(0.05, DateFormatter.getAgeInt(DateFormatter.serverDateFormat.format(baby.time)), 1e-9)
        // A day short of a full year is still eleven months.
        val almostOne = Calendar.getInstance().apply { add(Calendar.YEAR, -1); add(Calendar.DAY_OF_MONTH, 1) }
        assertEquals("11 mos", DateFormatter.getAge(almostOne))
        assertEquals("11 Months", DateFormatter.getExperienceSimple(almostOne))
    }

    @Test
    fun statusLabelsAndColours() {
        val ctx = RuntimeEnvironment.getApplication()
        val pending = ContextCompat.getColor(ctx, R.color.pending)
        assertEquals(Constants.PENDING_APPT, StatusDisplay.getDisplay("OPEN"))
        assertEquals(pending, StatusDisplay.getColor("NEW", ctx))
        assertEquals("None", StatusDisplay.getDisplay("COMPLETE"))
        val sent = AppointmentStatus("SENT", ctx)
        assertEquals(Constants.PENDING_APPT, sent.display)
        assertEquals(Constants.PENDING_PATIENT_CONFIRMATION, sent.title)
        assertEquals(pending, sent.color)
        assertEquals(ContextCompat.getColor(ctx, R.color.confirmed), AppointmentStatus("CONFIRMED", ctx).color)
        // EXPIRED is expected to map to colour 0 rather than to any resource colour.
        assertEquals(0, AppointmentStatus("EXPIRED", ctx).color)
    }
}
