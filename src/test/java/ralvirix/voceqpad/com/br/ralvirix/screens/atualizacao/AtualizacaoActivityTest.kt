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

/** The update notice (AtualizacaoActivity), which reads nothing from its Intent and whose button opens the app's store page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AtualizacaoActivityTest {

    @Test
    fun showsTheNoticeAndATapOpensTheStorePage() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(AtualizacaoActivity::class.java,
                Intent(context, AtualizacaoActivity::class.java)).setup().get()
        val atualizar = activity.findViewById<Button>(R.id.button_atualizar)
        assertEquals("Atualizar", atualizar.text.toString())
        atualizar.performClick()
        // The Intent the tap started, read from the activity's shadow.
        val loja = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, loja.action)
        assertEquals("market://details?id=ralvirix.voceqpad.com.br.ralvirix", loja.dataString)
        // The tap starts the store page but does not finish this screen.
        assertFalse(activity.isFinishing)
    }
}
