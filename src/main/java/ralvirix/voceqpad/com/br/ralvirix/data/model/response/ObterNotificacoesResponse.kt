/*
 * Wraps the notification list read from the Notificacoes key, beside the BaseResponse fields.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Notificacao

/**
 * The list is null, not empty, when the key is missing.
 */
class ObterNotificacoesResponse(
        @SerializedName("Notificacoes")
        val notificacoes: List<Notificacao>? = null) : BaseResponse(), Serializable
