/*
 * Holds a parsed reply with three groups of CartoesUsuarioItem, the selected CartoesItem and the
 * UsuarioIdMundiPagg string, each read from its capitalised JSON key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesUsuarioItem

/**
 * The three lists and the selected card are nullable, so callers must handle a missing group. As a
 * data class, its equals and copy use all five fields.
 */
data class ObterCartoesResponse(
        @SerializedName("CartoesUsuario")
        val cartoesUsuario: List<CartoesUsuarioItem>?,
        @SerializedName("PagamentosNaEntrega")
        val cartoesPagamentoNaEntrega: List<CartoesUsuarioItem>?,
        @SerializedName("Carteiras")
        val carteiras: List<CartoesUsuarioItem>?,
        @SerializedName("CartaoSelecionado")
        val cartaoSelecionado: CartoesItem?,
        @SerializedName("UsuarioIdMundiPagg")
        val usuarioIdMundiPagg : String) : BaseResponse()
