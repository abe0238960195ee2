/*
 * Wraps a ListaEstabelecimentosActivity as a no-argument function value; invoke casts the receiver
 * and calls its aceitarPoliticaPrivacidade.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AceitarPrivacidadeReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, ListaEstabelecimentosActivity::class.java, "aceitarPoliticaPrivacidade", "aceitarPoliticaPrivacidade()V", 0), Function0<Any?> {
    override fun invoke() {
        // Any receiver that is not a ListaEstabelecimentosActivity throws ClassCastException here.
        return (receiver as ListaEstabelecimentosActivity).aceitarPoliticaPrivacidade()
    }
}
