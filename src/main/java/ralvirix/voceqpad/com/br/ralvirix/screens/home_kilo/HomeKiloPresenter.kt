/*
 * Fetches comanda details over SignalR for a scanned code. signalRNegotiate posts to negotiate
 * with a fresh user id, builds a hub from the returned url and token, listens for detalhescomanda,
 * starts it, posts the consult two seconds later and arms a 40 second timeout. A comanda arriving
 * on the current connection is stored and cancels the timeout; if the timeout fires first,
 * checkSignalR turns false, the hub stops and an error is logged.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo

import android.content.Context
import android.os.Handler

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder

import io.reactivex.Single

import java.util.UUID

import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRDetalheComanda
import ralvirix.voceqpad.com.br.ralvirix.data.model.SignalRSolicitacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.TipoErroMobile
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.SignalRResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

class HomeKiloPresenter(
    var context: Context?,
    override var view: HomeKiloContract.HomeKiloView?,
    private val apiClient: ApiClient
) : HomeKiloContract.ActionsListener<HomeKiloContract.HomeKiloView> {

    override fun onDestroy() {
        super.onDestroy()
    }

    lateinit var hubConnection: HubConnection
    /**
     * Read from the voceqpad.signalr.url system property, else the default; paths below are
     * appended directly, so the base must end with a slash.
     */
    private val BASE_URL = System.getProperty("voceqpad.signalr.url", "https://signalr-functions.example/api/")
    private val NEGOTIATE = "negotiate/dados"
    private val CONSULTAR = "consultar"
    private val INTEGRACAO = "negotiate/integracao"
    private val CONTENT_TYPE = "application/json"

    /**
     * Regenerated per scan and sent on negotiate and consult headers and as remetente, so both
     * requests carry the same id.
     */
    private var USER_ID = ""

    override var signalRResponse: SignalRDetalheComanda? = null

    /**
     * True while a scan waits; turns false once the 40 second wait ends with no details, and true
     * again at the next scan.
     */
    override var checkSignalR = true
        private set

    // Holds the 40 second wait, stood down when the comanda arrives or the next scan starts
    private val espera = Handler()

    override fun signalRNegotiate(code: String?, estabelecimentoId: Int) {

            // A null code does nothing: no progress, no request, and any earlier wait keeps
            // running.
            if (code != null) {
                view?.showProgress(true)
                espera.removeCallbacksAndMessages(null)
                checkSignalR = true
                USER_ID = UUID.randomUUID().toString()
                ("$BASE_URL$NEGOTIATE").httpPost()
                    .header(
                        "Content-Type" to CONTENT_TYPE,
                        "Accept" to CONTENT_TYPE,
                        "x-ms-client-principal-id" to USER_ID
                    )
                    .responseObject(SignalRResponse.Deserializer()) { request, it, result ->
                        if (it.statusCode == 200){
                            // Reached only on status 200; any other reply returns with no hub
                            // built and no timeout armed.
                            val url = result.get().url!!
                            val accessToken = result.get().accessToken!!
                            hubConnection =
                                HubConnectionBuilder.create(url)
                                    .withAccessTokenProvider(Single.defer {
                                        Single.just(accessToken)
                                    })
                                    .build()
                            // Captures this scan's connection so the handler can tell whether a
                            // later scan replaced hubConnection.
                            val conexao = hubConnection

                            hubConnection.on("detalhescomanda", {
                                    comanda: SignalRDetalheComanda ->
                                conexao.stop()
                                // A reply on a stale connection only stops that connection; the
                                // current one alone stores the comanda and cancels the timeout.
                                if (conexao === hubConnection) {
                                    espera.removeCallbacksAndMessages(null)
                                    signalRResponse = comanda
                                }
                            }, SignalRDetalheComanda::class.java)

                            // Posted before start() is called; this Handler is separate from
                            // espera, so a new scan does not cancel a pending consult.
                            Handler().postDelayed({
                                sendMessageSignalR(code, estabelecimentoId)
                            }, 2000)
                            hubConnection.start()
                            // Gives up on the comanda details if none arrived within 40 seconds
                            espera.postDelayed({
                                validateSignalR(code)
                            }, 40000)
                        }
                    }
            }
    }

    /**
     * Posts the consult request and ignores its reply, since the details come back through the
     * hub's detalhescomanda handler.
     */
    private fun sendMessageSignalR(code: String, estabelecimentoId: Int){
        val signalRSolicitacao  = SignalRSolicitacao(
            codigo = code,
            estabelecimentoId = estabelecimentoId
        )
        // An empty product list only carries the user id and request to the server.
        val signalRDetalheComanda = SignalRDetalheComanda(
            remetente = USER_ID,
            solicitacao = signalRSolicitacao,
            produtos = ArrayList())
        val requestBody = Gson().toJson(signalRDetalheComanda)

            ("$BASE_URL$CONSULTAR").httpPost()
                .header(
                    "Content-Type" to CONTENT_TYPE,
                    "Accept" to CONTENT_TYPE,
                    "x-ms-client-principal-id" to USER_ID
                )
                .jsonBody(requestBody, charset("UTF-8"))
                .responseObject(SignalRResponse.Deserializer()) { request, it, result ->

                }
    }

    /**
     * Runs when the 40 second timer fires; the argument is the scanned code, used only in the
     * logged message.
     */
    private fun validateSignalR(comanda: String){
        if(signalRResponse == null){
            checkSignalR = false
            hubConnection.stop()
            enviarErroMundiPaggi(
                request = MundiPaggiLogErroRequest(
                    "TimeOut signalR - ComadaId: $comanda",
                    TipoErroMobile.OBTERCOMANDAKILO.value
                )
            )
        }
    }
   /**
    * Sends the error record through ApiClient; both callbacks are empty, so success or failure
    * changes nothing here.
    */
   fun enviarErroMundiPaggi(request: MundiPaggiLogErroRequest) {
        apiClient.enviarErroMundiPagg(
            request,
            {
            },
            { error ->

            }
        )
    }

}
