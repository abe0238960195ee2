package ralvirix.voceqpad.com.br.ralvirix.screens.atualizacao

import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.R

/** The update notice (AtualizacaoActivity), which reads nothing from its Intent and whose button does nothing yet. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AtualizacaoActivityTest {

    @Test
    fun showsTheNoticeAndStaysOnTap() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(AtualizacaoActivity::class.java,
                Intent(context, AtualizacaoActivity::class.java)).setup().get()
        val atualizar = activity.findViewById<Button>(R.id.button_atualizar)
        assertEquals("Atualizar", atualizar.text.toString())
        atualizar.performClick()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}
