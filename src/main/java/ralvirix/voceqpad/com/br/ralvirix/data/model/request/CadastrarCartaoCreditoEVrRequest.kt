/*
 * Describes a stored card by its digits, expiry, numeric brand and type codes, and its holder
 * document, plus the ids it has in the Mundi and Alpe services.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson writes each property under its PascalCase SerializedName key. Documento is nullable but has
 * no default, so callers must pass it. The Mundi ids default to non-null empty strings; the Alpe
 * fields are nullable and default to an empty string and 0.
 */
data class CadastrarCartaoCreditoEVrRequest(
    @SerializedName("PrimeirosDigitos") var primeirosDigitos: String,
    @SerializedName("UltimosDigitos") var ultimosDigitos: String,
    @SerializedName("Digitos") var digitos: String,
    @SerializedName("MesValidade") var mesValidade: Int,
    @SerializedName("AnoValidade") var anoValidade: Int,
    @SerializedName("Bandeira") var bandeira: Int,
    @SerializedName("TipoCartao") var tipoCartao: Int,
    @SerializedName("Documento") var documento: String?,
    @SerializedName("CartaoIdMundiPagg") var cartaoIdMundiPagg: String = "",
    @SerializedName("UsuarioIdMundiPagg") var usuarioIdMundiPagg: String = "",
    @SerializedName("CartaoIdAlpe") var cartaoIdAlpe: String? = "",
    @SerializedName("BandeiraAlpe") var bandeiraAlpe: Int? = 0,
    @SerializedName("PortadorCartao") var portadorCartao: String? = ""
) : Serializable
