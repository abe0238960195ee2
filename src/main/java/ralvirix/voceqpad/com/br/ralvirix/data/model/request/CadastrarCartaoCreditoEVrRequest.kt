package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

/**
 * Card registration record. Mundi id fields default to empty strings; Alpe id, Alpe brand and
 * holder default to empty, zero or empty but accept null.
 */
data class CadastrarCartaoCreditoEVrRequest(
    var PrimeirosDigitos: String,
    var UltimosDigitos: String,
    var Digitos: String,
    var MesValidade: Int,
    var AnoValidade: Int,
    var Bandeira: Int,
    var TipoCartao: Int,
    var Documento: String?,
    var CartaoIdMundiPagg: String = "",
    var UsuarioIdMundiPagg: String = "",
    var CartaoIdAlpe: String? = "",
    var BandeiraAlpe: Int? = 0,
    var PortadorCartao: String? = ""
) : Serializable
