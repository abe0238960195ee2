/*
 * Each case builds a fresh EditText with the mask listener attached and types into it one digit at
 * a time. It then checks the masked text, the unmasked digits, and ValidacaoUtil.isValidCpf on one
 * valid number and four invalid ones.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.app.Application
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The CPF field of the sign-up: typed digits take the mask, and the check digits are verified. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignUpValidationTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun campoCpf(digitado: String) = EditText(context).apply {
        addTextChangedListener(MaskEditUtil.mask(this, "###.###.###-##"))
        // Appending one character at a time fires the text watcher on each keystroke, as typing
        // would, so the mask is applied while the text grows.
        digitado.forEach { append(it.toString()) }
    }

    @Test
    fun typedCpfIsMaskedAndItsCheckDigitsVerified() {
        val campo = campoCpf("52998224725")
        assertEquals("529.982.247-25", campo.text.toString())
        assertEquals("52998224725", MaskEditUtil.unmask(campo.text.toString()))
        assertTrue(ValidacaoUtil.isValidCpf(campo, context))

        // The failing cases are the last check digit off by one, the two check digits swapped, all
        // digits equal, and only ten digits.
        assertFalse(ValidacaoUtil.isValidCpf(campoCpf("52998224724"), context))
        assertFalse(ValidacaoUtil.isValidCpf(campoCpf("52998224752"), context))
        assertFalse(ValidacaoUtil.isValidCpf(campoCpf("11111111111"), context))
        assertFalse(ValidacaoUtil.isValidCpf(campoCpf("5299822472"), context))
    }
}
