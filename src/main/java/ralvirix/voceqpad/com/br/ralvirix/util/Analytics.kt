/*
 * Sends each user action to up to four analytics services from one method call. Every method
 * checks the stored consent flag first, then builds a Firebase Bundle, a Facebook event name or
 * Bundle, and an AppsFlyer map gated by APPSFLYER_KEY. For purchase-funnel actions it also builds
 * a TorroMex map and sends it through torroMexEvento. The Firebase and Facebook clients are
 * file-level lateinit values that every Analytics instance shares and that initAnalytcs sets.
 * First-access and first- and second-purchase flags in SharedLocalBD make some TorroMex event
 * names depend on what was logged before.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.os.Bundle
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.torromex.flowsensesdk.InAppEvent.InAppEvent
import com.google.firebase.analytics.FirebaseAnalytics
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import java.util.Date

/**
 * Shared by all Analytics instances and set only by initAnalytcs when consent is on. Every log
 * method reads them after its own consent check, so initAnalytcs must have run with consent on
 * beforehand, since reading an unset lateinit throws UninitializedPropertyAccessException.
 */
private lateinit var firebaseAnalytics: FirebaseAnalytics
private lateinit var logger: AppEventsLogger

// Empty keys leave the AppsFlyer and TorroMex events switched off
private const val APPSFLYER_KEY = ""
/**
 * Checked in torroMexEvento, so every TorroMex call made by this class is a no-op while this
 * stays empty.
 */
private const val TORROMEX_KEY = ""

/**
 * Sends each app event to Facebook App Events and Firebase Analytics, and optionally to AppsFlyer
 * and TorroMex. Every entry point first checks SharedLocalBD.getCookies, and when that is false
 * nothing is sent.
 */
class Analytics {

    /**
     * Calling again with consent on replaces both clients; with consent off it leaves them as they
     * were.
     */
    fun initAnalytcs(context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            logger = AppEventsLogger.newLogger(context)
        }
    }

    /**
     * Logs a completed purchase in BRL to every enabled service, then sends the TorroMex
     * purchase-sequence event for the same order.
     */
    fun logAnalytics_sucesso_compra(comandaId: Int, valor: Double, context: Context, pedidos: List<PedidoItem>) {
        if (SharedLocalBD.getCookies(context)) {
            var bundle_firebase = Bundle()
            // Firebase gets valor as the order total in BRL, with the order id as transaction id.
            bundle_firebase.putDouble(FirebaseAnalytics.Param.VALUE, valor)
            bundle_firebase.putString(FirebaseAnalytics.Param.CURRENCY, "BRL")
            bundle_firebase.putString(FirebaseAnalytics.Param.TRANSACTION_ID, comandaId.toString())
            for (item in pedidos) {
                bundle_firebase.putString(FirebaseAnalytics.Param.ITEM_ID, item.produtoId.toString())
                bundle_firebase.putString(FirebaseAnalytics.Param.ITEM_NAME, item.produto)
            }

            val params = Bundle()
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, comandaId.toString())
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "BRL")

            // Facebook gets valor as the event's value to sum, with the order id as content id;
            // valor 42.9 logs a purchase worth 42.9 in BRL.
            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, valor, params)
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle_firebase)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                // AppsFlyer takes revenue as a Float, so 42.9 goes out as 42.9f, and the order id
                // goes under order_id.
                eventValue[AFInAppEventParameterName.REVENUE] = valor.toFloat()
                eventValue[AFInAppEventParameterName.CURRENCY] = "BRL"
                eventValue["order_id"] = comandaId.toString()
                AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue)
            }

            // Runs after the other services have been notified, so a TorroMex failure cannot keep
            // them from logging.
            torroMexSucessoCompra(comandaId, valor, context, pedidos)
        }
    }

    fun logAnalytics_retirar_na_loja(restaurante: String? = null, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            // A null or empty restaurante logs the generic retirar_na_loja event with no
            // parameters. A name switches to rest_retirar_loja and attaches the name as
            // nome_restaurante for every service.
            if (restaurante.isNullOrEmpty()) {
                firebaseAnalytics.logEvent("retirar_na_loja", null)
                logger.logEvent("retirar_na_loja")

                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    // AppsFlyer receives an empty map for the generic event.
                    AppsFlyerLib.getInstance().logEvent(context, "retirar_na_loja", eventValue)
                }

            } else {
                var bundle_firebase = Bundle()
                bundle_firebase.putString("nome_restaurante", restaurante)
                logger.logEvent("rest_retirar_loja", bundle_firebase)
                firebaseAnalytics.logEvent("rest_retirar_loja", bundle_firebase)

                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    eventValue["nome_restaurante"] = restaurante
                    AppsFlyerLib.getInstance().logEvent(context, "rest_retirar_loja", eventValue)
                }

            }
        }
    }

    fun logAnalytics_delivery(restaurante: String? = null, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            // Splits the same way as logAnalytics_retirar_na_loja: no name gives delivery, and a
            // name gives rest_delivery with nome_restaurante.
            if (restaurante.isNullOrEmpty()) {
                firebaseAnalytics.logEvent("delivery", null)
                logger.logEvent("delivery")

                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    AppsFlyerLib.getInstance().logEvent(context, "delivery", eventValue)
                }

            } else {
                var bundle_firebase = Bundle()
                bundle_firebase.putString("nome_restaurante", restaurante)
                logger.logEvent("rest_delivery", bundle_firebase)
                firebaseAnalytics.logEvent("rest_delivery", bundle_firebase)

                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    eventValue["nome_restaurante"] = restaurante
                    AppsFlyerLib.getInstance().logEvent(context, "rest_delivery", eventValue)
                }

            }
        }
    }

    fun logAnalytics_view_produto(produto: String, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var bundle_firebase = Bundle()
            // The same produto text is the Firebase item id, the Facebook content id and the
            // AppsFlyer content id.
            bundle_firebase.putString(FirebaseAnalytics.Param.ITEM_ID, produto)

            val params = Bundle()
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, produto)
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")

            logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params)
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle_firebase)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                eventValue[AFInAppEventParameterName.CONTENT_ID] = produto
                AppsFlyerLib.getInstance().logEvent(
                    context,
                    AFInAppEventType.CONTENT_VIEW, eventValue
                )
            }
        }
    }

    fun logAnalytics_contato(context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            // Facebook uses its standard contact event, while Firebase and AppsFlyer use the
            // custom name contato.
            logger.logEvent(AppEventsConstants.EVENT_NAME_CONTACT)
            firebaseAnalytics.logEvent("contato", null)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                AppsFlyerLib.getInstance().logEvent(context, "contato", eventValue)
            }
        }
    }

    fun logAnalytics_add_endereco(context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            // Uses one custom event name for every service and attaches no parameters, as
            // logAnalytics_endereco_selecionado and logAnalytics_trocar_pagamento also do.
            logger.logEvent("delivery_add_endereco")
            firebaseAnalytics.logEvent("delivery_add_endereco", null)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                AppsFlyerLib.getInstance().logEvent(context, "delivery_add_endereco", eventValue)
            }
        }
    }

    fun logAnalytics_endereco_selecionado(context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            logger.logEvent("delivery_escolheu_endereco")
            firebaseAnalytics.logEvent("delivery_escolheu_endereco", null)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                AppsFlyerLib.getInstance().logEvent(context, "delivery_escolheu_endereco", eventValue)
            }
        }
    }

    fun logAnalytics_scroll_categoria(categoria: String, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var bundle_firebase = Bundle()
            // categoria is attached under the same key for Firebase, Facebook and AppsFlyer.
            bundle_firebase.putString("categoria", categoria)
            logger.logEvent("cardapio_scroll_categoria", bundle_firebase)
            firebaseAnalytics.logEvent("cardapio_scroll_categoria", bundle_firebase)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                eventValue["categoria"] = categoria
                AppsFlyerLib.getInstance().logEvent(context, "cardapio_scroll_categoria", eventValue)
            }
        }
    }

    fun logAnalytics_trocar_pagamento(context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            logger.logEvent("carrinho_mudar_forma_pgto")
            firebaseAnalytics.logEvent("carrinho_mudar_forma_pgto", null)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                AppsFlyerLib.getInstance().logEvent(context, "carrinho_mudar_forma_pgto", eventValue)
            }
        }
    }

    /**
     * negado chooses between the denied-transaction and generic payment-error events. TorroMex
     * always receives compra_negada either way.
     */
    fun logAnalytics_erro_pagamento(negado: Boolean, context: Context, response_pedido: PedidoResponse? = null) {
        if (SharedLocalBD.getCookies(context)) {

            // negado picks only the event name for the three services; none of the order details
            // are attached to them.
            if (negado) {
                logger.logEvent("pagar_transacao_negada")
                firebaseAnalytics.logEvent("pagar_transacao_negada", null)

                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    AppsFlyerLib.getInstance().logEvent(context, "pagar_transacao_negada", eventValue)
                }

            } else {
                logger.logEvent("pagar_erro")
                firebaseAnalytics.logEvent("pagar_erro", null)

                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    AppsFlyerLib.getInstance().logEvent(context, "pagar_erro", eventValue)
                }

            }

            // TorroMex always gets the current date. Without a response_pedido, only a fixed
            // motivo_negacao is added; with one, the order details below are added.
            var parametrosTorromex = HashMap<String, Any>()
            parametrosTorromex["data"] = Date()
            if (response_pedido == null) {
                parametrosTorromex["motivo_negacao"] = "ocorreu um erro"

            } else {
                var produtos_map = HashMap<String, Any>()
                var cont = 1
                // Products are numbered from 1. A two-item order yields produto_id_1,
                // produto_nome_1 and produto_valor_1, then the same keys ending in _2, all as
                // strings inside a nested map.
                for (produto in response_pedido.pedidoItems) {
                    produtos_map["produto_id_$cont"] = produto.produtoId.toString()
                    produtos_map["produto_nome_$cont"] = produto.produto.toString()
                    // Delivery orders report each item's valorDelivery, and every other modality
                    // reports its valor.
                    produtos_map["produto_valor_$cont"] = if (response_pedido.modalidadeId == ModalidadeRetirada.DELIVERY.value) produto.valorDelivery.toString() else produto.valor.toString()
                    cont++
                }

                parametrosTorromex["motivo_negacao"] = response_pedido.tipoFalhaPedido.toString()
                parametrosTorromex["modalidade"] = response_pedido.modalidadeId.toString()
                // If estabelecimento is present but its id or nome is null, "0" or an empty name
                // is sent. With no estabelecimento, both keys are left out.
                if (response_pedido.estabelecimento != null) {
                    parametrosTorromex["estabelecimento_id"] = response_pedido.estabelecimento?.id?.toString() ?: "0"
                    parametrosTorromex["estabelecimento_nome"] = response_pedido.estabelecimento?.nome ?: ""
                }
                // The total is rebuilt as the paid amount plus the discount, so 90 paid with a 10
                // discount reports 100.
                parametrosTorromex["valor_total"] = (response_pedido.valorPago + response_pedido.valorDesconto).toString()
                parametrosTorromex["valor_desconto"] = response_pedido.valorDesconto.toString()
                parametrosTorromex["tipo_pagamento_id"] = response_pedido.tipoPagamento.toString()
                // A null card brand is sent as an empty string.
                parametrosTorromex["bandeira_nome"] = response_pedido.bandeiraCartao ?: ""
                parametrosTorromex["produtos"] = produtos_map
            }

            // Sent as compra_negada for both values of negado, so TorroMex cannot tell a denial
            // from a generic error except by motivo_negacao.
            torroMexEvento("compra_negada", parametrosTorromex, context)
        }
    }

    fun logAnalytics_trocar_modalidade(modalidade: String, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var bundle_firebase = Bundle()
            bundle_firebase.putString("modalidade", modalidade)
            // Facebook receives only the event name, while the modalidade value goes to Firebase
            // and AppsFlyer.
            logger.logEvent("carrinho_mudar_modalidade")
            firebaseAnalytics.logEvent("carrinho_mudar_modalidade", bundle_firebase)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                eventValue["modalidade"] = modalidade
                AppsFlyerLib.getInstance().logEvent(context, "carrinho_mudar_modalidade", eventValue)
            }
        }
    }

    fun logAnalytics_tela_comprovante(tela: String, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var bundle_firebase = Bundle()
            // tela is stored under the key modalidadeId for all three services.
            bundle_firebase.putString("modalidadeId", tela)
            logger.logEvent("tela_comprovante", bundle_firebase)
            firebaseAnalytics.logEvent("tela_comprovante", bundle_firebase)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                eventValue["modalidadeId"] = tela
                AppsFlyerLib.getInstance().logEvent(context, "tela_comprovante", eventValue)
            }
        }
    }

    fun logAnalytics_cupom_selecionado(cupomId: String, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var bundle_firebase = Bundle()
            bundle_firebase.putString("cupomId", cupomId)
            // Firebase and Facebook log only the event name, so cupomId reaches AppsFlyer alone.
            logger.logEvent("carrinho_selecionar_cupom")
            firebaseAnalytics.logEvent("carrinho_selecionar_cupom", null)
            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                eventValue["cupomId"] = cupomId
                AppsFlyerLib.getInstance().logEvent(context, "carrinho_selecionar_cupom", eventValue)
            }
        }
    }

    fun logAnalytics_menu(item: String? = null, context: Context) {
        if (SharedLocalBD.getCookies(context)) {

            // A null or empty item logs the top-level menu event; otherwise sub_menu carries the
            // chosen area as area_escolhida.
            if (item.isNullOrEmpty()) {
                logger.logEvent("menu")
                firebaseAnalytics.logEvent("menu", null)
                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    AppsFlyerLib.getInstance().logEvent(context, "menu", eventValue)
                }

            } else {
                var bundle_firebase = Bundle()
                bundle_firebase.putString("area_escolhida", item)
                logger.logEvent("sub_menu", bundle_firebase)
                firebaseAnalytics.logEvent("sub_menu", bundle_firebase)
                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    eventValue["area_escolhida"] = item
                    AppsFlyerLib.getInstance().logEvent(context, "sub_menu", eventValue)
                }
            }
        }
    }

    fun logAnalytics_login(metodo: String, cadastro: Boolean, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var bundle_firebase = Bundle()
            // The login method travels under Firebase's METHOD key in both branches.
            bundle_firebase.putString(FirebaseAnalytics.Param.METHOD, metodo)
            // A sign-up logs the registration events and sends the TorroMex cadastro event. A
            // plain login logs only the login events and sends nothing to TorroMex.
            if (cadastro) {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle_firebase)

                val params = Bundle()
                params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, metodo)

                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle_firebase)
                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    eventValue[AFInAppEventParameterName.REGSITRATION_METHOD] = metodo
                    AppsFlyerLib.getInstance().logEvent(
                        context,
                        AFInAppEventType.COMPLETE_REGISTRATION, eventValue
                    )
                }

                var parametrosTorromex = HashMap<String, Any>()
                parametrosTorromex["data"] = Date()
                parametrosTorromex["plataforma"] = metodo
                // Reads the stored user for the birth date and sends an empty string when it has
                // none.
                parametrosTorromex["data_nascimento"] = SharedLocalBD.getUsuario(context).dataNascimento ?: ""
                torroMexEvento("cadastro", parametrosTorromex, context)

            } else {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle_firebase)

                var bundle_ae = Bundle()
                bundle_ae.putString(FirebaseAnalytics.Param.METHOD, metodo)
                logger.logEvent(FirebaseAnalytics.Event.LOGIN, bundle_firebase)

                if (APPSFLYER_KEY.isNotEmpty()) {
                    val eventValue = HashMap<String, Any>()
                    eventValue[FirebaseAnalytics.Param.METHOD] = metodo
                    // AppsFlyer receives af_login with the method under Firebase's METHOD key.
                    AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue)
                }
            }
        }
    }

    fun logAnalytics_add_cartao(context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            // Each service gets its standard payment-info event, with no parameters.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, null)
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.ADD_PAYMENT_INFO, eventValue)
            }
        }
    }

    fun logAnalytics_add_cart(quantidade: String, itemId: String, valor: Double, nome: String, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var bundle_firebase = Bundle()
            bundle_firebase.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            bundle_firebase.putString(FirebaseAnalytics.Param.QUANTITY, quantidade)
            bundle_firebase.putString(FirebaseAnalytics.Param.ITEM_NAME, nome)
            // valor is sent both as the unit price and as the event value; for example, quantidade
            // "3" with valor 10.0 reports price 10.0 and value 10.0.
            bundle_firebase.putDouble(FirebaseAnalytics.Param.PRICE, valor)
            bundle_firebase.putDouble(FirebaseAnalytics.Param.VALUE, valor)
            bundle_firebase.putString(FirebaseAnalytics.Param.CURRENCY, "BRL")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle_firebase)

            val params = Bundle()
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemId)
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "BRL")
            // Facebook gets valor as the value to sum, with the item id and BRL as parameters.
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, valor, params)

            if (APPSFLYER_KEY.isNotEmpty()) {
                val eventValue = HashMap<String, Any>()
                eventValue[AFInAppEventParameterName.PRICE] = valor.toFloat()
                eventValue[AFInAppEventParameterName.CURRENCY] = "BRL"
                eventValue[AFInAppEventParameterName.CONTENT_TYPE] = nome
                eventValue[AFInAppEventParameterName.CONTENT_ID] = itemId
                // quantidade must be numeric text here, because "2" becomes 2.0f, while text such
                // as "dois" makes toFloat throw NumberFormatException. This line runs only when
                // APPSFLYER_KEY is set.
                eventValue[AFInAppEventParameterName.QUANTITY] = quantidade.toFloat()
                AppsFlyerLib.getInstance().logEvent(
                    context, AFInAppEventType.ADD_TO_CART,
                    eventValue
                )
            }

            // TorroMex gets the product id, the name and valor as a string, without the quantity.
            var parametrosTorromex = HashMap<String, Any>()
            parametrosTorromex["data"] = Date()
            parametrosTorromex["produto_id"] = itemId
            parametrosTorromex["produto_nome"] = nome
            parametrosTorromex["produto_valor"] = valor.toString()
            torroMexEvento("adicionou_ao_carrinho", parametrosTorromex, context)
        }
    }

    /**
     * Sent only to TorroMex, as solicitacao_compra, with one numbered entry per product.
     */
    fun logAnalytics_clique_comprar(context: Context, produtos: ArrayList<ProdutosItemRequest>, estabelecimento: Estabelecimento, modalidadeRetirada: Int, tipoPagamento: Int, bandeira: String) {
        if (SharedLocalBD.getCookies(context)) {

            var parametrosTorromex = HashMap<String, Any>()
            parametrosTorromex["data"] = Date()
            var produtos_map = HashMap<String, Any>()
            var cont = 1
            for (produto in produtos) {
                // A null produtoId is reported as "0", and three products give keys numbered _1
                // through _3.
                produtos_map["produto_id_$cont"] = (produto.produtoId ?: 0).toString()
                produtos_map["produto_nome_$cont"] = produto.nome.toString()
                produtos_map["produto_valor_$cont"] = produto.valor.toString()
                cont++
            }

            parametrosTorromex["produtos"] = produtos_map
            parametrosTorromex["modalidade"] = modalidadeRetirada.toString()
            // A null establishment id becomes "0", and a null name becomes an empty string.
            parametrosTorromex["estabelecimento_id"] = (estabelecimento.id ?: 0).toString()
            parametrosTorromex["estabelecimento_nome"] = estabelecimento.nome ?: ""
            parametrosTorromex["tipo_pagamento_id"] = tipoPagamento.toString()
            parametrosTorromex["bandeira_nome"] = bandeira
            torroMexEvento("solicitacao_compra", parametrosTorromex, context)
        }
    }

    /**
     * Sent only to TorroMex, either as primeiro_acesso the first time or as acesso afterwards.
     */
    fun logAnalytics_acesso(context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var parametrosTorromex = HashMap<String, Any>()
            parametrosTorromex["data"] = Date()
            var evento = "acesso"
            // The flag is written before sending. Only the first call that passes the consent
            // check reports primeiro_acesso, even if TorroMex is off at that moment.
            if (!SharedLocalBD.getLogPrimeiroAcesso(context)) {
                SharedLocalBD.setLogPrimeiroAcesso(context)
                evento = "primeiro_acesso"
            }
            // Only the date is attached; the event name alone tells first access from later ones.
            torroMexEvento(evento, parametrosTorromex, context)
        }
    }

    /**
     * Sent only to TorroMex, with the establishment name and order id as parameters.
     */
    fun logAnalytics_avaliacao(nota: String, estabelecimento: String, comandaId: String, context: Context) {
        if (SharedLocalBD.getCookies(context)) {
            var parametrosTorromex = HashMap<String, Any>()
            parametrosTorromex["data"] = Date()
            parametrosTorromex["estabelecimento_nome"] = estabelecimento
            parametrosTorromex["comanda_id"] = comandaId
            // The grade becomes part of the event name, so nota "5" sends avaliou_nota_5 and each
            // grade is a separate event.
            torroMexEvento("avaliou_nota_" + nota, parametrosTorromex, context)
        }
    }

    /**
     * Public, so other code can send raw TorroMex events. It checks consent itself, so a direct
     * call without consent sends nothing. The map's values go out exactly as the caller built
     * them: a Date under data, strings, and a nested map for product lists.
     */
    fun torroMexEvento(evento: String, map: HashMap<String, Any>, context: Context) {
        if (SharedLocalBD.getCookies(context) && TORROMEX_KEY.isNotEmpty())
            // The event goes out with the Facebook SDK application context, not the context passed
            // in. The Facebook SDK must therefore already be initialized when a TorroMex event is
            // sent.
            InAppEvent().SaveAndSendGeolocalizedEvent(FacebookSdk.getApplicationContext(), evento, map)
    }

    /**
     * Called only from logAnalytics_sucesso_compra. A null pedidos list still sends an empty
     * produtos map.
     */
    private fun torroMexSucessoCompra(comandaId: Int, valor: Double, context: Context, pedidos: List<PedidoItem>?) {
        if (SharedLocalBD.getCookies(context)) {
            var parametrosTorromex = HashMap<String, Any>()
            parametrosTorromex["data"] = Date()
            // The order id and value go as strings, so comandaId 77 and valor 42.9 become "77" and
            // "42.9".
            parametrosTorromex["comanda_id"] = comandaId.toString()
            parametrosTorromex["valor"] = valor.toString()

            var produtos = HashMap<String, Any>()
            if (pedidos != null) {
                var cont = 1
                for (produto in pedidos) {
                    // Keys are numbered from 1 as in the other product maps, but no per-item price
                    // is included.
                    produtos["produto_id_$cont"] = produto.produtoId.toString()
                    produtos["produto_nome_$cont"] = produto.produto.toString()
                    cont++
                }
            }
            parametrosTorromex["produtos"] = produtos
            var evento = "demais_compras"
            // Checked in this order: the first recorded purchase sends primeira_compra, the second
            // sends segunda_compra, and every later one sends demais_compras. Each flag is stored
            // before sending, so it advances even when TorroMex is off.
            if (!SharedLocalBD.getLogPrimeiraCompra(context)) {
                SharedLocalBD.setLogPrimeiraCompra(context)
                evento = "primeira_compra"
            } else if (!SharedLocalBD.getLogSegundaCompra(context)) {
                SharedLocalBD.setLogSegundaCompra(context)
                evento = "segunda_compra"
            }

            // The purchase flags have already been stored at this point, so the count advances
            // even when the send does nothing.
            torroMexEvento(evento, parametrosTorromex, context)
        }
    }
}
