/*
 * Plain holder with no Gson annotations and no Serializable. Only url is nullable.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

class Banner(
    val url: String?,
    val imagemUrl: String,
    val tipoAcaoId: Int,
    val tipoAcaoMobileId: Int,
    val estabelecimentoId: Int,
    val tipoCardapioId: Int,
)
