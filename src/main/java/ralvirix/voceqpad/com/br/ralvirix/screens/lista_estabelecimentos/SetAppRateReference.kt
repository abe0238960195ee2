/*
 * Wraps a ListaEstabelecimentosActivity as a six-argument function value whose invoke forwards its
 * Boolean, four Strings and Int, in order, to setAppRate.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetAppRateReference(receiver: Any?) : FunctionReferenceImpl(6, receiver, ListaEstabelecimentosActivity::class.java, "setAppRate", "setAppRate(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V", 0), Function6<Boolean, String, String, String, String, Int, Any?> {
    override fun invoke(p1: Boolean, p2: String, p3: String, p4: String, p5: String, p6: Int) {
        (receiver as ListaEstabelecimentosActivity).setAppRate(p1,p2,p3,p4,p5,p6)
    }
}
