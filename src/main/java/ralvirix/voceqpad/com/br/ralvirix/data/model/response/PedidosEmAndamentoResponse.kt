/*
 * Maps the in-progress orders reply through Gson: a RefazerChamada flag and a nullable pedidos
 * list, which may be missing rather than empty.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.PedidoAndamento

data class PedidosEmAndamentoResponse(@SerializedName("RefazerChamada")val refazerChamada : Boolean, @SerializedName("Pedidos")val pedidos : List<PedidoAndamento>?): BaseResponse(),
        Serializable
