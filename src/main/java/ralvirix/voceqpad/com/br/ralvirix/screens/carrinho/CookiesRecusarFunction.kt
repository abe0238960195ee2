/*
 * Wraps CarrinhoActivity.recusarPoliticaCookies as a no-argument function; invoking it casts the
 * stored receiver to CarrinhoActivity and calls that method.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CookiesRecusarFunction(receiver: Any?) : FunctionReferenceImpl(0, receiver, CarrinhoActivity::class.java, "recusarPoliticaCookies", "recusarPoliticaCookies()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as CarrinhoActivity).recusarPoliticaCookies()
    }
}
