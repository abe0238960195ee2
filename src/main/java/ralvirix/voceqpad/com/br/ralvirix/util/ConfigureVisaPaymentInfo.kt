/*
 * Each call builds a new Profile or PurchaseInfo from the given name, with no other settings made
 * here.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import com.pelvinex.checkout.Profile
import com.pelvinex.checkout.PurchaseInfo

/**
 * The profile and purchase info that the card screens open a Visa Checkout session with; both carry the name
 * that the checkout is shown under.
 */
object ConfigureVisaPaymentInfo {
    fun getProfile(nomeApp: String) = Profile(nomeApp)

    fun getPurchaseInfo(nomeApp: String) = PurchaseInfo(nomeApp)
}
