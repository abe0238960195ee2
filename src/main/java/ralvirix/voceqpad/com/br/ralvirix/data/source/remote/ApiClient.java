/*
 * Maps server endpoints to methods. Each method picks an HTTP verb, builds a path from a constant
 * template and its arguments, and passes the path, a request body, the expected response class and
 * the caller's success and error listeners to the inherited execute or executeMultPart. Every
 * method returns void, so results reach the caller only through the listeners it supplied. init
 * must run before any request, because it is where this class hands a context and the base address
 * to the inherited setContext and setUrl. A few methods build query strings from flags such as
 * delivery, or from whether a saved delivery address id is zero. Coordinates in those query
 * strings are always rewritten to use a dot as the decimal separator.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.source.remote;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.File;

import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento;
import ralvirix.voceqpad.com.br.ralvirix.data.model.BuscaProdutoResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco;
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AceitarAvisoAntiFraude;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AceitarPoliticaRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AtualizarUsuarioPasswordRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AtualizarUsuarioRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AvaliarPedidoRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AvaliarRecusarRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoAlelo;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoCreditoEVrRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCartaoTicket;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarCupomRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarVisaCheckoutRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioFaceBookRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioGoogleRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ConfirmarCadastroUsuarioRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ContatoRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CoordenadasRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.DadosAcessoRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EntregaRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarCodigoSmsRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarTelefoneRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginFaceRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginGoogleRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.LoginRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.MundiPaggiLogErroRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterBandeiraCartaoRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterEstabelecimentosDeliveryRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterListaEstabelecimentoMapaRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterListaEstabelecimentosRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.QrCodeRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RecuperarSenhaRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RemoverCartaoRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.RetirarPedidoRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.SelecionarCupomPromocionalRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AccessTokenResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AdicionarCupomResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AdicionarEnderecoResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AnalisarKondutoResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AtualizacaoObrigatoriaResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvaliacoesResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.AvatarResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BannerResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CardapioVitrineResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ConfiguracoesAppResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CupomResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.EstabelecimentosVitrineResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterBandeiraCartaoResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterBandeirasDisponiveisResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCartoesResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterCupomResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEnderecosResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEntregaResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterEstabelecimentosDeliveryResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterExtratoCarteiraResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterFidelidadeResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterListaCuponsPromocionaisResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterListaDestaquesResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterListaEstabelecimentosCupomPromocionalResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterListaEstabelecimentosMapaResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterListaEstabelecimentosResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterNotificacoesResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterNumeroChamadaResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterPedidosResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterPoliticaResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterStatusDeliveryResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterStatusPagamentoResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUltimoCupomResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUsuarioResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PaymentPixDataResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PaymentPixStatusResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidosEmAndamentoResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ProdutosCategoriaResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.QrCodeResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ValidarCupomResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ValidarEnderecoResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.VerificarAvisoAntiFraude;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.VerificarComandaKiloResponse;

/**
 * Extends VolleyBase, which provides execute, executeMultPart, setContext and setUrl. How requests
 * are queued, sent and parsed is therefore decided there and not in these wrappers. The request
 * methods keep no state between calls.
 */
public class ApiClient extends VolleyBase {
    /**
     * Default API root. init falls back to it only when the voceqpad.api.url system property is
     * not set.
     */
    private static final String BASE_URL = "https://www.pedidos-app.example/Api/api/";

    // url
    private static final String RECUPERAR_SENHA = "Usuarios/RecuperarSenha";
    /**
     * Constants holding %d or %s are templates that the methods fill through String.format.
     * Constants without a placeholder are passed to execute as they are, even where a method wraps
     * them in a String.format call with no arguments.
     */
    private static final String REMOVER_CARTOES = "Cartoes/Excluir";
    /**
     * Posted with a ConfirmarCadastroUsuarioRequest body by confirmarCadastroUsuario. The reply is
     * read as a plain BaseResponse.
     */
    private static final String CONFIRMAR_CADASTRO_USUARIO = "Usuarios/ConfirmarCadastro";
    /**
     * Its one %d is filled with the integer that enviarComprovanteTransferencia receives, and the
     * file goes up as a multipart POST.
     */
    private static final String ENVIAR_COMPROVANTE = "TransferenciaBancaria/Post/%d";
    /**
     * The comanda id goes in the query string, not the path. verificarAvisoAntiFraude reads the
     * reply as VerificarAvisoAntiFraude.
     */
    private static final String OBTER_AVISO_ANTIFRAUDE = "AvisoAntifraude/VerificarDisponibilidade?comandaId=%d";
    /**
     * Takes no placeholder. aceitarAvisoAntiFraude carries the comanda id and the notice id in the
     * POST body instead.
     */
    private static final String ACEITAR_AVISO_ANTIFRAUDE = "AvisoAntifraude/Confirmar";
    /**
     * Upload path for the avatar, keyed by the same user id that OBTER_AVATAR uses for reading it
     * back.
     */
    private static final String ENVIAR_AVATAR = "Avatar/Post/%d";
    /**
     * Read back with GET by obterAvatarUsuario, using the same id slot as the upload path.
     */
    private static final String OBTER_AVATAR = "Avatar/Get/%d";
    private static final String CADASTRO_USUARIO_URL = "/Usuarios/Cadastrar";

    /**
     * Google and Facebook registration use separate endpoints, but both replies are read as
     * CadastroUsuarioResponse, like the plain registration.
     */
    private static final String CADASTRO_USUARIO_GOOGLE_URL = "Usuarios/CadastrarViaGoogle";
    private static final String CADASTRO_USUARIO_FACEBOOK_URL = "Usuarios/CadastrarViaFacebook";
    /**
     * Filled with the establishment id. obterEstabelecimento then appends one of three query
     * strings, depending on delivery and the saved address id.
     */
    private static final String OBTER_ESTABELECIMENTO = "Estabelecimentos/Obter/%d";
    /**
     * Filled with the establishment id. obterTaxaEstabelecimento appends either address fields or
     * a saved address id.
     */
    private static final String OBTER_TAXA_ESTABELECIMENTO = "Estabelecimentos/ObterTaxaEntrega/%d";
    /**
     * The %d slot takes the establishment id and the %s slot takes the product text, which is
     * already percent-encoded by the caller method.
     */
    private static final String BUSCAR_PRODUTO = "Estabelecimentos/ObterCardapio/%d?produto=%s";
    /**
     * Filled with the establishment id. validarEndereco adds the query, and the coordinates travel
     * in the POST body.
     */
    private static final String VALIDAR_ENDERECO = "enderecosdelivery/validar/%d";
    /**
     * Two %d slots, filled in order: the establishment id first, then the pickup modality id.
     */
    private static final String OBTER_AGENDAMENTOS = "Agendamentos/Obter?EstabelecimentoId=%d&ModalidadeRetiradaId=%d";
    private static final String CUPOM_LISTAR = "cupons/listar";
    /**
     * The coupon id fills the query. Because validarCupom passes an Integer, a null id prints as
     * the text null.
     */
    private static final String CUPOM_VALIDAR = "cupons/ObterProdutosProibidos?cupomId=%d";
    private static final String ATUALIZAR_USUARIO = "Usuarios/AtualizarPerfil";
    /**
     * Only cadastroIdOneSignalUsuario posts here, with a CadastrarIdOneSignal body.
     */
    private static final String ATUALIZAR_ID_ONDESIGNAL = "Usuarios/OneSignalPlayer";
    /**
     * Shares the CadastroUsuarioRequest body type with CADASTRO_USUARIO_URL, but
     * completarCadastroUsuario reads the reply only as BaseResponse.
     */
    private static final String COMPLETAR_CADASTRO = "Usuarios/AtualizarCpfData";
    private static final String CADASTRO_VISOCHECKOUT = "VCheckout/Cadastrar";
    private static final String CADASTRO_CREDITO_VR = "Cartoes/Cadastrar";
    private static final String CADASTRO_ALELO = "Alelo/Cadastrar";
    /**
     * Posted with an empty Object body. The reply is read as AccessTokenResponse.
     */
    private static final String OBTER_ACCESS_TOKEN = "Cartoes/ObterAccessToken";
    private static final String LOGIN_USUARIO = "Usuarios/Logar";
    private static final String LOGIN_USUARIO_GOOGLE = "Usuarios/LogarViaGoogle";
    private static final String LOGIN_USUARIO_FACEBOOK = "Usuarios/LogarViaFacebook";
    private static final String CADASTRO_TICKET = "Ticket/Cadastrar";
    private static final String OBTER_BANDEIRAS_DISPONIVEIS = "Cartoes/ListarPorAplicativo";
    private static final String ERRO_MUNDI_PAGG = "Erro/Post";
    /**
     * Integration status of a comanda, queried by id in the query string through verificarComanda.
     */
    private static final String VERIFICAR_COMANDA_KILO = "Pedidos/ObterStatusIntegracao?comandaId=%d";
    private static final String CONSULTAR_BANDEIRA = "Cartoes/VerificarBandeira";
    /**
     * Filled with the integer that obterCartoes receives. That method may then add a delivery or
     * store-pickup flag.
     */
    private static final String OBTER_CARTOES = "Cartoes/Listar/%d";
    private static final String DADOS_ACESSO = "RegistroAcesso/Adicionar";
    private static final String ENVIAR_CONTATO = "FaleConosco/Enviar";
    private static final String ENVIAR_QR_CODE = "Produtos/Post";
    private static final String PEDIDOS_EM_ANDAMENTO = "Pedidos/ListarEmAndamento";
    /**
     * Path-based lookup of one coupon by id, used by obterCupom.
     */
    private static final String CUPOM_OBTER = "cupons/Obter/%d";
    private static final String RETIREI_PEDIDO = "Pedidos/RetirarPedido";
    private static final String ANALISAR_PEDIDO = "Pedidos/Analisar";
    private static final String OBTER_STATUS_TICKET = "Ticket/ObterStatusPagamento";
    private static final String OBTER_lISTA_ESTABELECIMENTOS = "Estabelecimentos/Listar";
    private static final String ADICIONAR_PEDIDO = "Pedidos/Adicionar";
    private static final String CUPOM_CADASTRAR = "cupons/cadastrar";
    private static final String OBTER_STATUS_ALELO = "Alelo/ObterStatusPagamento";
    private static final String OBTER_STATUS_ALPE = "Alpe/ObterStatusPagamento";
    private static final String OBTER_lISTA_DESTAQUES = "Destaques/Listar";
    private static final String OBTER_NUMERO_CHAMADA = "Pedidos/ObterNumeroChamada?comandaId=%d";
    /**
     * Pages through order history. The caller passes the last record it already has, and every
     * page asks for a fixed 10 entries. Changing the page size means editing this template.
     */
    private static final String CONSULTAR_PEDIDOS = "Pedidos/Historico?ultimoRegistro=%d&quantidade=10";
    private static final String OBTER_FIDELIDADE = "Cartelas/Listar";
    private static final String OBTER_EXTRATO = "CarteiraCreditos/Listar";
    private static final String AVALIAR_PEDIDO = "Avaliacao/Avaliar";
    private static final String AVALIAR_RECUSAR = "Avaliacao/Recusar";
    private static final String LISTA_PEDIDO = "Avaliacao/Listar";
    /**
     * The comanda id goes in the query string, and verificarStatusDelivery reads the reply as
     * ObterStatusDeliveryResponse.
     */
    private static final String OBTER_STATUS_DELIVERY = "Pedidos/ObterStatusDelivery?comandaId=%d";
    private static final String VALIDAR_CARRINHO = "Pedidos/ValidarCarrinho";
    /**
     * The establishment id is the only parameter, filled by obterUltimoCupom.
     */
    private static final String OBTER_ULTIMO_CUPOM = "Cupons/Listarultimo?estabelecimentoid=%d";
    /**
     * This endpoint and ENVIAR_TELEFONE_WHATS are chosen by enviarTelefone from its whatsapp flag.
     * Both receive the same EnviarTelefoneRequest body.
     */
    private static final String ENVIAR_TELEFONE = "Usuarios/ConfirmarTelefone";
    private static final String ENVIAR_TELEFONE_WHATS = "Usuarios/ConfirmarTelefonePorWhatsApp";
    /**
     * Posted by ligarCodigo with an empty Object body, so no phone number or code is sent from
     * this class for this call.
     */
    private static final String LIGAR_CODIGO_SMS = "Usuarios/ConfirmarTelefonePorVoz";
    private static final String ENVIAR_CODIGO_SMS = "Usuarios/ConfirmarCodigoVerificacao";
    private static final String OBTER_USUARIO = "Usuarios/obter";
    /**
     * Filled with the establishment id. obterProdutosPorCategoria then appends a query that always
     * starts with categoriaId.
     */
    private static final String OBTER_CARDAPIO_CATEGORIA = "Estabelecimentos/ObterCardapioPorCategoria/%d";
    /**
     * The establishment id goes in the query string, and obterEntrega reads the reply as
     * ObterEntregaResponse.
     */
    private static final String OBTER_ENTREGA = "LocalEntrega/Get?estabelecimentoId=%d";
    private static final String ENVIAR_ENTREGA = "LocalEntrega/Post";
    private static final String OBTER_LISTA_ESTABELECIMENTO_VITRINE = "Estabelecimentos/ObterVitrine";


    private static final String CADASTRAR_ENDERECO = "enderecosdelivery/cadastrar";
    private static final String OBTER_ENDERECOS = "enderecosdelivery/listar";
    /**
     * Status of a card payment for one comanda, read as ObterStatusPagamentoResponse by
     * obterStatusVisaCheckout.
     */
    private static final String OBTER_STATUS_VC = "VCheckout/ObterStatus?comandaId=%d";
    /**
     * Deletion is a POST to this path with the address id in it and an empty body, not an HTTP
     * DELETE.
     */
    private static final String EXCLUIR_ENDERECO = "enderecosdelivery/deletar/%d";
    /**
     * Filled from the Endereco object's own id in alterarEndereco, and the whole object is posted
     * as the body.
     */
    private static final String ALTERAR_ENDERECO = "enderecosdelivery/Editar/%d";

    private static final String OBTER_lISTA_ESTABELECIMENTOS_DELIVERY = "Estabelecimentos/ListarDelivery";

    /**
     * obterListaEstabelecimentosCupomPromocional may append "/?promocaoid=N" after this path, so
     * the base constant carries no trailing slash.
     */
    private static final String OBTER_lISTA_ESTABELECIMENTOS_CUPOM_PROMOCIONAL = "ProdutosPromocionais/ListarEstabelecimentos";

    private static final String OBTER_NOTIFICACOES = "Notificacoes/Listar";
    private static final String OBTER_CARDAPIO_VITRINE = "Cardapios/obtervitrine";
    private static final String OBTER_BANNER = "Banners/Obter";

    private static final String OBTER_ATUALIZACAO = "Usuarios/ConsultarAtualizacaoObrigatoria";
    private static final String CONFIGURACOES_APP = "aplicativos/obterconfiguracao";

    private static final String OBTER_LISTA_CUPONS_PROMOCIONAIS = "ProdutosPromocionais/Listar";
    private static final String SELECIONAR_CUPOM = "ProdutosPromocionais/Selecionar";

    /**
     * Posted with an ObterListaEstabelecimentoMapaRequest body. It takes no path parameters.
     */
    private static final String OBTER_ESTABELECIMENTOS_MAPA = "Estabelecimentos/BuscaMapa";

    /**
     * Both receipt endpoints take the comanda id in the query. obterComprovante fills this one
     * from a Long, so a null prints as null.
     */
    private static final String OBTER_COMPROVANTE = "Pedidos/ObterComprovante?comandaId=%d";
    /**
     * Filled from an int by visualizarComprovante, and the reply is read only as BaseResponse.
     */
    private static final String VISUALIZAR_COMPROVANTE = "Pedidos/VisualizarComprovante?comandaId=%d";


    /**
     * The Pix data and Pix status endpoints both key on the same comanda id, so a caller can fetch
     * the payment data and then poll the status for the same order.
     */
    private static final String GET_DATA_PAYMENT_PIX = "pedidos/ObterDadosPix?comandaId=%d";
    private static final String GET_STATUS_PAYMENT_PIX = "Pix/obterStatusPagamento?comandaId=%d";

    /**
     * ACEITAR_POLITICA and RECUSAR_POLITICAS are both sent by aceitarPolitica with an identical
     * AceitarPoliticaRequest body. Only the path tells the server which choice was made.
     */
    private static final String ACEITAR_POLITICA = "PoliticasAcesso/Aceitar";
    private static final String RECUSAR_POLITICAS = "PoliticasAcesso/Recusar";
    /**
     * Fetched with GET by obterPoliticas. The reply is read as ObterPoliticaResponse.
     */
    private static final String OBTER_POLITICAS = "PoliticasAcesso/ObterPendentes";

    /**
     * Its %s slot receives the string from enviarQrCodeCheckin exactly as given, without
     * Uri.encode. Characters such as '/', '?' or '&' in that string become part of the URL
     * structure.
     */
    private static final String OBTER_ESTABELECIMENTO_CHEKIN = "Estabelecimentos/ObterDadosEstabelecimento/%s";

    Context context ;

    /**
     * Inicializa objetos necessarios para a classe
     * @param context tela atual
     */
    public void init(Context context) {
        // Passes the caller's context to the base class. This method never stores it in the
        // context field.
        setContext(context);
        // System.getProperty returns BASE_URL when voceqpad.api.url is unset. Setting that
        // property before init therefore points every request at another server without changing
        // code.
        setUrl(System.getProperty("voceqpad.api.url", BASE_URL));
    }

    /**
     * Recuperar senha
     * @param data data
     * @param success success
     * @param error error
     */
    public void recuperarSenha(final RecuperarSenhaRequest data,
                               final Listener<BaseResponse> success, final ErrorListener error) {
        // Posts the RecuperarSenhaRequest as the body and hands both listeners to execute. The
        // reply is read as BaseResponse.
        execute(Request.Method.POST, RECUPERAR_SENHA, BaseResponse.class, data, success, error);
    }

    /**
     * Uploads an image file for a user. file must not be null, because its name and path are read
     * before anything is sent. The reply is read as AvatarResponse.
     */
    public void enviarAvatarUsuario(final int usuarioId, final File file,
            final Listener<AvatarResponse> success, final ErrorListener error) {
        // executeMultPart receives the file name and the file path separately, not the File
        // object. The path is what locates the content, and the name travels with it.
        executeMultPart(Request.Method.POST,
                String.format(ENVIAR_AVATAR, usuarioId),
                file.getName(), file.getPath(),
                AvatarResponse.class, success, error);
    }

    /**
     * Enviar Comprovante Transferencia
     * @param usuarioId usuarioId
     * @param file file
     * @param success success
     * @param error error
     */
    public void enviarComprovanteTransferencia(final int usuarioId, final File file,
            final Listener<BaseResponse> success, final ErrorListener error) {
        // Uses the same multipart helper as the avatar upload, with the integer argument filling
        // the single %d of ENVIAR_COMPROVANTE. The reply is read as BaseResponse, so no data
        // beyond the base fields is parsed.
        executeMultPart(Request.Method.POST, String.format(ENVIAR_COMPROVANTE, usuarioId),
                file.getName(), file.getPath(),
                BaseResponse.class, success, error);
    }

    /**
     * Obter Avatar Usuario
     * @param usuarioId usuarioId
     * @param success success
     * @param error error
     */
    public void obterAvatarUsuario(final int usuarioId, final Listener<BaseResponse> success,
                               final ErrorListener error) {
        // GET with an empty Object in the body position, as in every GET here. The reply is read
        // as BaseResponse, not AvatarResponse.
        execute(Request.Method.GET, String.format(OBTER_AVATAR, usuarioId), BaseResponse.class,
                new Object(), success, error);
    }

    /**
     * Registers a push-notification player id for the user. The id travels inside the
     * CadastrarIdOneSignal body and not in the path.
     */
    public void cadastroIdOneSignalUsuario (final CadastrarIdOneSignal data,
                                            final Listener<BaseResponse> success, final ErrorListener error) {
        // Posts to ATUALIZAR_ID_ONDESIGNAL. The reply is parsed only as BaseResponse.
        execute(Request.Method.POST, ATUALIZAR_ID_ONDESIGNAL, BaseResponse.class,
                data, success, error);
    }

    /**
     * Cadastro de usuario
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastroUsuario(final CadastroUsuarioRequest data,
                                final Listener<CadastroUsuarioResponse> success,
                                final ErrorListener error) {
        // The registration reply is read as CadastroUsuarioResponse, the same type the three login
        // methods use.
        execute(Request.Method.POST, CADASTRO_USUARIO_URL, CadastroUsuarioResponse.class, data, success, error);
    }

    /**
     * Completar Cadastro de usuario
     * @param data data
     * @param success success
     * @param error error
     */
    public void completarCadastroUsuario(final CadastroUsuarioRequest data,
                                final Listener<BaseResponse> success,
                                final ErrorListener error) {
        // Sends the same request type as cadastroUsuario to a different endpoint, and reads the
        // reply only as BaseResponse.
        execute(Request.Method.POST, COMPLETAR_CADASTRO, BaseResponse.class, data, success, error);
    }

    /**
     * Cadastro de usuario Face
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastroUsuarioFacebook (final CadastroUsuarioFaceBookRequest data,
                                final Listener<CadastroUsuarioResponse> success,
                                final ErrorListener error) {
        // Facebook registration. It pairs with efetuarLoginFace, which reads its reply into the
        // same response class.
        execute(Request.Method.POST, CADASTRO_USUARIO_FACEBOOK_URL, CadastroUsuarioResponse.class, data, success, error);
    }

    /**
     * Cadastro de usuario Google
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastroUsuarioGoogle (final CadastroUsuarioGoogleRequest data,
                                       final Listener<CadastroUsuarioResponse> success,
                                       final ErrorListener error) {
        // Google registration. It pairs with efetuarLoginGoogle, which reads its reply into the
        // same response class.
        execute(Request.Method.POST, CADASTRO_USUARIO_GOOGLE_URL, CadastroUsuarioResponse.class, data, success, error);
    }

    /**
     * Confiarmar cadastro de usuario
     * @param data data
     * @param success success
     * @param error error
     */
    public void confirmarCadastroUsuario (final ConfirmarCadastroUsuarioRequest data,
                                       final Listener<BaseResponse> success,
                                       final ErrorListener error) {
        // POST of the confirmation data. A success only means the server returned something
        // parseable as BaseResponse.
        execute(Request.Method.POST, CONFIRMAR_CADASTRO_USUARIO, BaseResponse.class, data, success, error);
    }

    /**
     * Efetuar login
     * @param data data
     * @param success success
     * @param error error
     */
    public void efetuarLogin(final LoginRequest data,
                                final Listener<CadastroUsuarioResponse> success,
                                final ErrorListener error) {
        // Password login. Like both social logins, it expects a CadastroUsuarioResponse.
        execute(Request.Method.POST, LOGIN_USUARIO, CadastroUsuarioResponse.class, data, success, error);
    }

    /**
     * efetuar Login Google
     * @param data data
     * @param success success
     * @param error error
     */
    public void efetuarLoginGoogle(final LoginGoogleRequest data,
                                   final Listener<CadastroUsuarioResponse> success,
                                   final ErrorListener error) {
        // Differs from efetuarLogin only in the body type and the endpoint constant.
        execute(Request.Method.POST, LOGIN_USUARIO_GOOGLE, CadastroUsuarioResponse.class, data, success, error);
    }

    /**
     * efetuarLogin Face
     * @param data data
     * @param success success
     * @param error error
     */
    public void efetuarLoginFace (final LoginFaceRequest data,
                                   final Listener<CadastroUsuarioResponse> success,
                                   final ErrorListener error) {
        // Differs from efetuarLogin only in the body type and the endpoint constant.
        execute(Request.Method.POST, LOGIN_USUARIO_FACEBOOK, CadastroUsuarioResponse.class, data, success, error);
    }

    /**
     * obterUsuario
     * @param success success
     * @param error error
     */
    public void obterUsuario(final Listener<ObterUsuarioResponse> success,
                                final ErrorListener error) {
        // Takes no user id. The request identifies no user in its path, query or body, so which
        // user is returned depends on whatever the base class sends with the request.
        execute(Request.Method.GET, OBTER_USUARIO, ObterUsuarioResponse.class, new Object(), success, error);
    }

    /**
     * obterNumeroChamada
     * @param comandaId id comanda
     * @param success success
     * @param error error
     */
    public void obterNumeroChamada(final int comandaId,
                                final Listener<ObterNumeroChamadaResponse> success,
                                final ErrorListener error) {
        // Example: comandaId 42 gives the path "Pedidos/ObterNumeroChamada?comandaId=42".
        execute(Request.Method.GET, String.format(OBTER_NUMERO_CHAMADA, comandaId), ObterNumeroChamadaResponse.class,
                new Object(), success, error);
    }

    /**
     * verificarStatusDelivery
     * @param comandaId id comanda
     * @param success success
     * @param error error
     */
    public void verificarStatusDelivery(final int comandaId,
                                   final Listener<ObterStatusDeliveryResponse> success,
                                   final ErrorListener error) {
        // Same query-string pattern as obterNumeroChamada, but aimed at the delivery status
        // endpoint.
        execute(Request.Method.GET, String.format(OBTER_STATUS_DELIVERY, comandaId), ObterStatusDeliveryResponse.class,
                new Object(), success, error);
    }

    /**
     * verificarAvisoAntiFraude
     * @param comandaId id comanda
     * @param success success
     * @param error error
     */
    public void verificarAvisoAntiFraude(final int comandaId,
                                        final Listener<VerificarAvisoAntiFraude> success,
                                        final ErrorListener error) {
        // Checks whether a notice exists for the comanda. aceitarAvisoAntiFraude is the matching
        // call that confirms one, using the id from that check.
        execute(Request.Method.GET, String.format(OBTER_AVISO_ANTIFRAUDE, comandaId), VerificarAvisoAntiFraude.class,
                new Object(), success, error);
    }

    /**
     * aceitarAvisoAntiFraude
     * @param comandaId id comanda
     * @param success success
     * @param error error
     */
    public void aceitarAvisoAntiFraude(final int comandaId, final int idAviso,
                                         final Listener<BaseResponse> success,
                                         final ErrorListener error) {
        // Builds the body here from the two ints, so the caller does not construct
        // AceitarAvisoAntiFraude itself. The path carries no ids.
        execute(Request.Method.POST, ACEITAR_AVISO_ANTIFRAUDE, BaseResponse.class,
                new AceitarAvisoAntiFraude(comandaId, idAviso), success, error);
    }

    /**
     * atualizarUsuario
     * @param request request
     * @param success success
     * @param error error
     */
    public void atualizarUsuario(final AtualizarUsuarioRequest request,
                              final Listener<BaseResponse> success,
                              final ErrorListener error) {
        // Posts the profile update. The reply is read as BaseResponse.
        execute(Request.Method.POST, ATUALIZAR_USUARIO, BaseResponse.class,
                request, success, error);
    }

    /**
     * atualizarUsuarioPassword
     * @param request request
     * @param success success
     * @param error error
     */
    public void atualizarUsuarioPassword(final AtualizarUsuarioPasswordRequest request,
                                 final Listener<BaseResponse> success,
                                 final ErrorListener error) {
        // Posts to the same ATUALIZAR_USUARIO endpoint as atualizarUsuario. Only the body type
        // differs, so the server tells the two updates apart by the fields in the body.
        execute(Request.Method.POST, ATUALIZAR_USUARIO, BaseResponse.class,
                request, success, error);
    }

    /**
     * Obter ConfigApp
     * @param success success
     * @param error error
     */
    public void obterConfiguracoesApp(final Listener<ConfiguracoesAppResponse> success,
                                 final ErrorListener error) {
        // Fetches app configuration with no parameters, read into ConfiguracoesAppResponse.
        execute(Request.Method.GET, CONFIGURACOES_APP, ConfiguracoesAppResponse.class,
                new Object(), success, error);
    }

    /**
     * obterProdutosPorCategoria
     * @param categoriaId categoriaId
     * @param endereco endereco
     * @param estabelecimentoId id estabelecimento
     * @param enderecoDeliveryId id endereco delivery
     * @param cep cep
     * @param numero numero
     * @param latitude latitude
     * @param longitude longitude
     * @param success success
     * @param error error
     */
    public void obterProdutosPorCategoria(final int categoriaId, final String endereco, final int estabelecimentoId,
                                          final int enderecoDeliveryId, final String cep, final String numero,
                                          final Double latitude, final Double longitude,
                                 final Listener<ProdutosCategoriaResponse> success,
                                 final ErrorListener error,
                                          final Boolean delivery) {
        // Starts from the establishment path, for example
        // "Estabelecimentos/ObterCardapioPorCategoria/12". Exactly one of the three branches below
        // then adds the query string.
        String url = String.format(OBTER_CARDAPIO_CATEGORIA, estabelecimentoId);

        // delivery is a Boolean, so a null value throws a NullPointerException here when it is
        // unboxed. Pickup orders (false) send only the category and the flag, for example
        // "?categoriaId=3&delivery=false".
        if (!delivery) {
            url += String.format("?categoriaId=%d&delivery=%s", categoriaId, delivery);
        } else if (enderecoDeliveryId == 0) {
            //Coordenadas - Latitude e Longitude
            String formateString = String.format("latitude=%f&longitude=%f", latitude, longitude);
            // String.format uses the default locale, which in Brazilian Portuguese prints -23.5 as
            // "-23,500000". Replacing every comma turns that into "-23.500000", so the server
            // always sees a dot separator. A null latitude or longitude prints as null.
            formateString = formateString.replace(",", ".");
            // cep and numero go in through %s exactly as given, endereco is percent-encoded, and a
            // null prints as "null". delivery prints as "true" or "false".
            url += String.format("?categoriaId=%d&cep=%s&numero=%s&%s&endereco=%s&delivery=%s", categoriaId, cep, numero, formateString, Uri.encode(endereco), delivery);
        } else {
            // A non-zero enderecoDeliveryId means a saved address, so only its id is sent.
            // Example: categoriaId 3 and address 8 give
            // "?categoriaId=3&enderecoDeliveryId=8&delivery=true".
            url +=   String.format("?categoriaId=%d&enderecoDeliveryId=%d&delivery=%s", categoriaId, enderecoDeliveryId, delivery);
        }

        // The query string is built in full before this single call, so each branch must produce a
        // complete query starting with '?'.
        execute(Request.Method.GET, url, ProdutosCategoriaResponse.class,
                new Object(), success, error);
    }

    /**
     * obterEstabelecimento
     * @param id id
     * @param enderecoDeliveryId id endereco
     * @param cep cep
     * @param numero numero
     * @param latitude latitude
     * @param longitude longitude
     * @param success success
     * @param error error
     */
    public void obterEstabelecimento(final String endereco, final int id,
                                     final int enderecoDeliveryId, final String cep, final String numero,
                                     final Double latitude, final Double longitude,
                                     final Listener<Estabelecimento> success,
                                     final ErrorListener error,
                                     final Boolean delivery) {
        // The base path holds the establishment id. The branches below mirror
        // obterProdutosPorCategoria, but this path takes no category and the pickup case also
        // sends coordinates.
        String url = String.format(OBTER_ESTABELECIMENTO, id);

        // A null delivery throws a NullPointerException when it is unboxed here. For pickup, the
        // server still receives the user's position.
        if (!delivery) {
            //Coordenadas - Latitude e Longitude
            String formateString = String.format("latitude=%f&longitude=%f", latitude, longitude);
            // Worked example with id 5, delivery false, latitude -23.5 and longitude -46.6 in a
            // comma locale: the string "latitude=-23,500000&longitude=-46,600000" becomes
            // "latitude=-23.500000&longitude=-46.600000".
            formateString = formateString.replace(",", ".");
            // Continuing that example, the path becomes
            // "Estabelecimentos/Obter/5?delivery=false&latitude=-23.500000&longitude=-46.600000".
            url += String.format("?delivery=%s&%s", delivery, formateString);
        } else if (enderecoDeliveryId == 0) {
            //Coordenadas - Latitude e Longitude
            String formateString = String.format("latitude=%f&longitude=%f", latitude, longitude);
            // Same comma-to-dot rewrite as the pickup branch. This branch applies when delivering
            // to an address that is not yet saved.
            formateString = formateString.replace(",", ".");
            // cep and numero go in through %s exactly as given. endereco is percent-encoded, so
            // spaces and commas in a street name do not split the query.
            url += String.format("?cep=%s&numero=%s&%s&endereco=%s&delivery=%s", cep, numero, formateString, Uri.encode(endereco), delivery);
        } else {
            // Delivery to a saved address sends only its id and the flag. The coordinate arguments
            // are ignored in this case.
            url +=   String.format("?enderecoDeliveryId=%d&delivery=%s", enderecoDeliveryId, delivery);
        }

        // The reply is parsed straight into the Estabelecimento model, not into a wrapper
        // response.
        execute(Request.Method.GET, url, Estabelecimento.class, new Object(),
                success, error);
    }

    /**
     * validarEndereco
     * @param id id
     * @param enderecoDeliveryId id endereco
     * @param cep cep
     * @param numero numero
     * @param latitude latitude
     * @param longitude longitude
     * @param success success
     * @param error error
     */
    public void validarEndereco(final int id, final int enderecoDeliveryId,
                                final String cep, final String numero,
                                final String latitude, final String longitude,
                                final Listener<ValidarEnderecoResponse> success,
                                final ErrorListener error) {
        // The path holds only the establishment id. The coordinates are sent separately in the
        // POST body built below.
        String url = String.format(VALIDAR_ENDERECO, id);

        // The coordinates arrive as strings and are parsed into doubles for the body. That parsing
        // happens before the address check, so it runs even when a saved address id is used.
        CoordenadasRequest coordenadasRequest = new CoordenadasRequest();
        // Double.parseDouble accepts only a dot decimal separator and throws on null or
        // non-numeric text. Callers must therefore pass strings such as "-23.55", not "-23,55".
        coordenadasRequest.setLatitude(Double.parseDouble(latitude));
        coordenadasRequest.setLongitude(Double.parseDouble(longitude));

        // The cep and numero query is used only when there is no saved address and cep is not
        // empty. A null cep counts as non-empty and would print as null.
        if (enderecoDeliveryId == 0 && !"".equals(cep)) {
            url +=   String.format("?cep=%s&numero=%s", cep, numero);
        } else {
            // Also reached when both the saved address id is 0 and cep is empty, which sends
            // "?enderecoDeliveryId=0".
            url +=   String.format("?enderecoDeliveryId=%d", enderecoDeliveryId);
        }

        // This is the only method here that combines query parameters with a non-empty POST body.
        execute(Request.Method.POST, url, ValidarEnderecoResponse.class, coordenadasRequest,
                success, error);
    }

    /**
     * buscarProduto
     * @param produto produto
     * @param estabelecimentoId id estabelecimento
     * @param success success
     * @param error error
     */
    public void buscarProduto(final String produto, final int estabelecimentoId,
                              final Boolean delivery,
                              final Listener<BuscaProdutoResponse> success,
                              final ErrorListener error) {

        // produto is percent-encoded before it goes into the query, so spaces and '&' stay in
        // the parameter. BUSCAR_PRODUTO already holds a '?', so the delivery flag is appended with
        // '&'. delivery must not be null.
        String url = String.format(BUSCAR_PRODUTO, estabelecimentoId, Uri.encode(produto));

        // delivery true adds the flag. false adds nothing, so for this endpoint an absent flag and
        // a false flag look the same.
        if(delivery){
            url+= "&delivery=true";
        }

        // Example: produto "pão de queijo", establishment 7 and delivery true give
        // "Estabelecimentos/ObterCardapio/7?produto=p%C3%A3o%20de%20queijo&delivery=true".
        execute(Request.Method.GET, url, BuscaProdutoResponse.class, new Object(),
                success, error);
    }

    /**
     * obterTaxaEstabelecimento
     * @param id id
     * @param enderecoDeliveryId id endereco
     * @param success success
     * @param error error
     */
    public void obterTaxaEstabelecimento(final String endereco, final int id,
                                                final int enderecoDeliveryId, final String cep, final String numero,
                                                final Double latitude, final Double longitude,
                                                final Listener<Estabelecimento> success,
                                                final ErrorListener error) {
        // Unlike obterEstabelecimento, this method takes no delivery flag, and its query never
        // includes one.
        String url = String.format(OBTER_TAXA_ESTABELECIMENTO, id);

        // The address fields are sent only when there is no saved address and cep is not empty.
        // Otherwise the saved id is sent, even if it is 0.
        if (enderecoDeliveryId == 0 && !"".equals(cep)) {
            //Coordenadas - Latitude e Longitude
            String formateString = String.format("latitude=%f&longitude=%f", latitude, longitude);
            // Rewrites the comma decimal separator that a comma locale's %f output produces, so
            // the coordinates always use dots.
            formateString = formateString.replace(",", ".");
            // endereco is encoded with Uri.encode, while cep and numero are inserted as they are.
            url += String.format("?cep=%s&numero=%s&%s&endereco=%s", cep, numero, formateString, Uri.encode(endereco));
        } else {
            // Example: id 4 and enderecoDeliveryId 9 give
            // "Estabelecimentos/ObterTaxaEntrega/4?enderecoDeliveryId=9". The cep, numero and
            // coordinates are ignored.
            url +=   String.format("?enderecoDeliveryId=%d", enderecoDeliveryId);
        }

        // The delivery fee reply is read into the same Estabelecimento class that
        // obterEstabelecimento uses.
        execute(Request.Method.GET, url, Estabelecimento.class, new Object(),
                success, error);
    }

    /**
     * obterAgendamentos
     * @param estabelecimentoId id estabelecimento
     * @param modalidadeRetiradaId id endereco
     * @param success success
     * @param error error
     */
    public void obterAgendamentos(final int estabelecimentoId, final int modalidadeRetiradaId,
                                                final Listener<Agendamento> success,
                                                final ErrorListener error) {
        // Example: establishment 12 and modality 2 give
        // "Agendamentos/Obter?EstabelecimentoId=12&ModalidadeRetiradaId=2".
        String url = String.format(OBTER_AGENDAMENTOS, estabelecimentoId, modalidadeRetiradaId);

        execute(Request.Method.GET, url, Agendamento.class, new Object(),
                success, error);
    }

    /**
     * Obter Lista Estabelecimento Mapa
     * @param request request
     * @param success success
     * @param error error
     */
    public void obterListaEstabelecimentoMapa(final ObterListaEstabelecimentoMapaRequest request,
                                         final Listener<ObterListaEstabelecimentosMapaResponse> success,
                                         final ErrorListener error) {
        // The request object is posted as is, and the path has no placeholders.
        execute(Request.Method.POST, String.format(OBTER_ESTABELECIMENTOS_MAPA), ObterListaEstabelecimentosMapaResponse.class,
                request, success, error);
    }

    /**
     * Obter lista cupons promocionais
     * @param success success
     * @param error error
     */
    public void obterListaCuponsPromocionais(final Listener<ObterListaCuponsPromocionaisResponse> success,
                                              final ErrorListener error) {
        // GET with no parameters, read as ObterListaCuponsPromocionaisResponse.
        execute(Request.Method.GET, String.format(OBTER_LISTA_CUPONS_PROMOCIONAIS), ObterListaCuponsPromocionaisResponse.class,
                new Object(), success, error);
    }

    /**
     * Selecionar cupom promocional
     * @param request request
     * @param success success
     * @param error error
     */
    public void selecionarCupomPromocional(final SelecionarCupomPromocionalRequest request,
                                             final Listener<BaseResponse> success,
                                             final ErrorListener error) {
        // Posts the chosen promotion in the request body. The reply is read only as BaseResponse.
        execute(Request.Method.POST, String.format(SELECIONAR_CUPOM), BaseResponse.class,
                request, success, error);
    }

    /**
     * Obter lista estabelecimentos do cupom promocional
     * @param promocaoId id promocao
     * @param success success
     * @param error error
     */
    public void obterListaEstabelecimentosCupomPromocional(final int promocaoId,
                                              final Listener<ObterListaEstabelecimentosCupomPromocionalResponse> success,
                                              final ErrorListener error) {
        // The filter is optional. Zero or a negative id lists establishments for every promotion.
        String url = String.format(OBTER_lISTA_ESTABELECIMENTOS_CUPOM_PROMOCIONAL);
        if(promocaoId > 0) {
            // Example: promocaoId 7 gives
            // "ProdutosPromocionais/ListarEstabelecimentos/?promocaoid=7".
            url += "/?promocaoid="+ Integer.toString(promocaoId);
        }
        execute(Request.Method.GET, url, ObterListaEstabelecimentosCupomPromocionalResponse.class,
                new Object(), success, error);
    }

    /**
     * Obter Lista estabelecimento
     * @param request request
     * @param success success
     * @param error error
     */
    public void obterListaEstabelecimento(final ObterListaEstabelecimentosRequest request,
                                             final Listener<ObterListaEstabelecimentosResponse> success,
                                             final ErrorListener error) {
        // Formatting a constant without placeholders returns it unchanged.
        String url = String.format(OBTER_lISTA_ESTABELECIMENTOS);

        // A new request object is built from five getters, and that copy is what gets sent. The
        // caller's object is not posted, so only these five values reach the server. request must
        // not be null.
        ObterListaEstabelecimentosRequest requestCorrigida = new ObterListaEstabelecimentosRequest(
                request.getCidadeId(),
                request.getTexto(),
                request.getLocalizacao(),
                request.getModalidadeRetirada(),
                request.getTotalRegistros());

        // POST of the rebuilt body. The reply is read as ObterListaEstabelecimentosResponse.
        execute(Request.Method.POST, url, ObterListaEstabelecimentosResponse.class,
                requestCorrigida, success, error);
    }

    /**
     * obterListaDestaques
     * @param success success
     * @param error error
     */
    public void obterListaDestaques(final Listener<ObterListaDestaquesResponse> success,
                                          final ErrorListener error) {
        // Lists featured items with a plain GET and no parameters.
        execute(Request.Method.GET, String.format(OBTER_lISTA_DESTAQUES), ObterListaDestaquesResponse.class,
                new Object(), success, error);
    }

    /**
     * obterListaCardapioVitrine
     * @param success success
     * @param error error
     */
    public void obterListaCardapioVitrine(final Listener<CardapioVitrineResponse> success,
                                           final ErrorListener error) {
        // Fetches the menu showcase with no parameters.
        execute(Request.Method.GET, String.format(OBTER_CARDAPIO_VITRINE), CardapioVitrineResponse.class,
                new Object(), success, error);
    }

    /**
     * obterEstabelecimentosVitrine
     * @param success success
     * @param error error
     */
    public void obterEstabelecimentosVitrine(final Listener<EstabelecimentosVitrineResponse> success,
                                          final ErrorListener error) {
        // Fetches the establishments showcase with no parameters.
        execute(Request.Method.GET, String.format(OBTER_LISTA_ESTABELECIMENTO_VITRINE), EstabelecimentosVitrineResponse.class,
                new Object(), success, error);
    }

    /**
     * obterPedidos
     * @param ultimoRegistro ultimo registro
     * @param success success
     * @param error error
     */
    public void obterPedidos(final int ultimoRegistro, final Listener<ObterPedidosResponse> success,
                             final ErrorListener error) {
        // Example: ultimoRegistro 30 gives "Pedidos/Historico?ultimoRegistro=30&quantidade=10".
        // The caller passes the last record it holds to get the next page.
        execute(Request.Method.GET, String.format(CONSULTAR_PEDIDOS, ultimoRegistro), ObterPedidosResponse.class,
                new Object(), success, error);
    }

    /**
     * avaliarPedido
     * @param data data
     * @param success success
     * @param error error
     */
    public void avaliarPedido(final AvaliarPedidoRequest data,
                             final Listener<BaseResponse> success, final ErrorListener error) {
        // Submits a rating. avaliarRecusarPedido is the call for declining to rate.
        execute(Request.Method.POST, AVALIAR_PEDIDO, BaseResponse.class, data, success, error);
    }

    /**
     * avaliarRecusarPedido
     * @param data data
     * @param success success
     * @param error error
     */
    public void avaliarRecusarPedido(final AvaliarRecusarRequest data,
                              final Listener<BaseResponse> success,
                              final ErrorListener error) {
        // Declines to rate, using its own request type and endpoint. The reply is read as
        // BaseResponse.
        execute(Request.Method.POST, AVALIAR_RECUSAR, BaseResponse.class, data, success, error);
    }

    /**
     * listarAvaliacao
     * @param success success
     * @param error error
     */
    public void listarAvaliacao(final Listener<AvaliacoesResponse> success,
                                     final ErrorListener error) {
        // Lists ratings with a GET and no parameters, read into AvaliacoesResponse.
        execute(Request.Method.GET, LISTA_PEDIDO, AvaliacoesResponse.class, new Object(), success, error);
    }

    /**
     * dadosDeAcesso
     * @param data data
     * @param success success
     * @param error error
     */
    public void dadosDeAcesso(final DadosAcessoRequest data,
                              final Listener<BaseResponse> success,
                              final ErrorListener error) {
        // Records access data. The reply is read as BaseResponse.
        execute(Request.Method.POST, DADOS_ACESSO, BaseResponse.class, data, success, error);
    }

    /**
     * CadastrarVisaCheckout
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastrarVisaCheckout(final CadastrarVisaCheckoutRequest data,
                              final Listener<BaseResponse> success,
                              final ErrorListener error) {
        // Registers that payment method. The reply carries only base fields, and
        // obterStatusVisaCheckout reads the payment status later by comanda.
        execute(Request.Method.POST, CADASTRO_VISOCHECKOUT, BaseResponse.class, data, success, error);
    }

    /**
     * CadastrarCupom
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastrarCupom(final CadastrarCupomRequest data,
                              final Listener<AdicionarCupomResponse> success,
                              final ErrorListener error) {
        // Unlike most cadastro calls, the coupon registration reply is parsed into
        // AdicionarCupomResponse.
        execute(Request.Method.POST, CUPOM_CADASTRAR, AdicionarCupomResponse.class, data, success, error);
    }

    /**
     * obterCupom
     * @param id id
     * @param success success
     * @param error error
     */
    public void obterCupom(final int id,
                               final Listener<ObterCupomResponse> success,
                               final ErrorListener error) {
        // id is a primitive int here, so unlike validarCupom this call cannot send null.
        execute(Request.Method.GET, String.format(CUPOM_OBTER, id), ObterCupomResponse.class,  new Object(), success, error);
    }

    /**
     * validarCupom
     * @param id id
     * @param success success
     * @param error error
     */
    public void validarCupom(final Integer id,
                                    final Listener<ValidarCupomResponse> success,
                                    final ErrorListener error) {
        // Reads the coupon's forbidden products. A null Integer id prints as null in the query.
        execute(Request.Method.GET, String.format(CUPOM_VALIDAR, id), ValidarCupomResponse.class,  new Object(), success, error);
    }

    /**
     * CadastrarCartaoCreditoEVr
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastrarCartaoCreditoEVr(final CadastrarCartaoCreditoEVrRequest data,
                              final Listener<BaseResponse> success,
                              final ErrorListener error) {
        // Credit and VR cards share the same registration endpoint and body type.
        execute(Request.Method.POST, CADASTRO_CREDITO_VR, BaseResponse.class, data, success, error);
    }

    /**
     * CadastrarCartaoAlelo
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastrarCartaoAlelo(final CadastrarCartaoAlelo data,
                                              final Listener<BaseResponse> success,
                                              final ErrorListener error) {
        // Alelo cards have their own endpoint, and obterStatusAlelo reads their payment status.
        execute(Request.Method.POST, CADASTRO_ALELO, BaseResponse.class, data, success, error);
    }

    /**
     * obterAccessToken
     * @param success success
     * @param error error
     */
    public void obterAccessToken(final Listener<AccessTokenResponse> success,
                                          final ErrorListener error) {

        // Uses POST with an empty Object body rather than GET. The token comes back in
        // AccessTokenResponse.
        execute(Request.Method.POST, OBTER_ACCESS_TOKEN, AccessTokenResponse.class, new Object(), success, error);
    }

    /**
     * CadastrarCartaoTicket
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastrarCartaoTicket(final CadastrarCartaoTicket data,
                                              final Listener<BaseResponse> success,
                                              final ErrorListener error) {
        // Ticket cards register on their own endpoint, and obterStatusTicket reads their payment
        // status.
        execute(Request.Method.POST, CADASTRO_TICKET, BaseResponse.class, data, success, error);
    }

    /**
     * obterBandeirasDisponiveis
     * @param success success
     * @param error error
     */
    public void obterBandeirasDisponiveis(final Listener<ObterBandeirasDisponiveisResponse> success,
                                         final ErrorListener error) {
        // Fetches the card brands the server accepts.
        execute(Request.Method.GET, OBTER_BANDEIRAS_DISPONIVEIS, ObterBandeirasDisponiveisResponse.class, new Object(), success, error);
    }

    /**
     * enviarErroMundiPagg
     * @param data data
     * @param success success
     * @param error error
     */
    public void enviarErroMundiPagg(final MundiPaggiLogErroRequest data,
                                          final Listener<BaseResponse> success,
                                          final ErrorListener error) {
        // Sends a payment error report. The reply is read as BaseResponse.
        execute(Request.Method.POST, ERRO_MUNDI_PAGG, BaseResponse.class, data, success, error);
    }

    /**
     * verificarComanda
     * @param comandaId id
     * @param success success
     * @param error error
     */
    public void verificarComanda(final int comandaId,
                                    final Listener<VerificarComandaKiloResponse> success,
                                    final ErrorListener error) {
        // The comanda id fills the query string, and the reply is read as
        // VerificarComandaKiloResponse.
        execute(Request.Method.GET, String.format(VERIFICAR_COMANDA_KILO, comandaId), VerificarComandaKiloResponse.class, new Object(), success, error);
    }

    /**
     * obterBandeiraCartao
     * @param data data
     * @param success success
     * @param error error
     */
    public void obterBandeiraCartao(final ObterBandeiraCartaoRequest data,
                                           final Listener<ObterBandeiraCartaoResponse> success,
                                           final ErrorListener error) {
        // POST because the card data travels in the body and not in the URL.
        execute(Request.Method.POST, CONSULTAR_BANDEIRA, ObterBandeiraCartaoResponse.class, data, success, error);
    }

    /**
     * obterCupons
     * @param success success
     * @param error error
     */
    public void obterCupons(final Listener<CupomResponse> success,
                                            final ErrorListener error) {
        // Lists the user's coupons. Nothing in the request selects which user.
        execute(Request.Method.GET, CUPOM_LISTAR, CupomResponse.class, new Object(), success, error);
    }

    /**
     * obterCartoes
     * @param data data
     * @param success success
     * @param error error
     */
    public void obterCartoes(final int data, boolean delivery, boolean retiradaEmLoja,
                                           final Listener<ObterCartoesResponse> success,
                                           final ErrorListener error) {
        // The int argument fills the path id. At most one flag is then added, so a request never
        // carries both.
        String url = String.format(OBTER_CARTOES, data);

        // delivery wins when both flags are true, which gives "?delivery=true". When both are
        // false, no query is added.
        if(delivery){
            url+= "?delivery=true";
        }
        else if(retiradaEmLoja)
        {
            // Reached only when delivery is false and retiradaEmLoja is true, which gives
            // "?retiradaEmLoja=true".
            url+= "?retiradaEmLoja=true";
        }

        execute(Request.Method.GET, url, ObterCartoesResponse.class, new Object(), success, error);
    }


    /**
     * obterUltimoCupom
     * @param success success
     * @param error error
     */
    public void obterUltimoCupom(final int estabelecimentoId,
                                final Listener<ObterUltimoCupomResponse> success,
                                final ErrorListener error) {

        // Example: estabelecimentoId 12 gives "Cupons/Listarultimo?estabelecimentoid=12".
        execute(Request.Method.GET, String.format(OBTER_ULTIMO_CUPOM, estabelecimentoId), ObterUltimoCupomResponse.class,
                new Object(), success, error);
    }

    /**
     * obterEntrega
     * @param success success
     * @param error error
     */
    public void obterEntrega(final int estabelecimentoId,
                                     final Listener<ObterEntregaResponse> success,
                                     final ErrorListener error) {

        // Delivery locations are read per establishment. enviarEntrega posts the chosen one.
        execute(Request.Method.GET, String.format(OBTER_ENTREGA, estabelecimentoId), ObterEntregaResponse.class,
                new Object(), success, error);
    }

    /**
     * loadExtrato
     * @param success success
     * @param error error
     */
    public void loadExtrato(final Listener<ObterExtratoCarteiraResponse> success,
                              final ErrorListener error) {

        // Reads the wallet statement with no parameters.
        execute(Request.Method.GET, OBTER_EXTRATO, ObterExtratoCarteiraResponse.class,
                new Object(), success, error);
    }

    /**
     * EnviarEntrega
     * @param data data
     * @param success success
     * @param error error
     */
    public void enviarEntrega(final EntregaRequest data,
                                    final Listener<BaseResponse> success,
                                    final ErrorListener error) {
        // Posts the selected delivery location, the counterpart of obterEntrega.
        execute(Request.Method.POST, ENVIAR_ENTREGA, BaseResponse.class, data, success, error);
    }

    /**
     * removerCartao
     * @param data data
     * @param success success
     * @param error error
     */
    public void removerCartao(final RemoverCartaoRequest data,
                              final Listener<BaseResponse> success,
                              final ErrorListener error) {
        // Card removal is a POST carrying a RemoverCartaoRequest, not a path id.
        execute(Request.Method.POST, REMOVER_CARTOES, BaseResponse.class, data, success, error);
    }

    /**
     * adicionarPedido
     * @param data data
     * @param success success
     * @param error error
     */
    public void adicionarPedido(final AdicionarPedidoRequest data,
                              final Listener<PedidoResponse> success,
                              final ErrorListener error) {
        // Creates the order. The reply is read as PedidoResponse, the same type obterComprovante
        // uses.
        execute(Request.Method.POST, ADICIONAR_PEDIDO, PedidoResponse.class, data, success, error);
    }

    /**
     * analisarPedido
     * @param data data
     * @param success success
     * @param error error
     */
    public void analisarPedido(final AdicionarPedidoRequest data,
                                final Listener<AnalisarKondutoResponse> success,
                                final ErrorListener error) {
        // Sends the same AdicionarPedidoRequest as adicionarPedido to the analysis endpoint. The
        // reply is read as AnalisarKondutoResponse.
        execute(Request.Method.POST, ANALISAR_PEDIDO, AnalisarKondutoResponse.class, data, success, error);
    }

    /**
     * obterStatusVisaCheckout
     * @param comandaId id comanda
     * @param success success
     * @param error error
     */
    public void obterStatusVisaCheckout(final int comandaId,
                               final Listener<ObterStatusPagamentoResponse> success,
                               final ErrorListener error) {
        // The status endpoints share ObterStatusPagamentoResponse. Only this one and the Pix
        // status call take a comanda id.
        execute(Request.Method.GET, String.format(OBTER_STATUS_VC, comandaId), ObterStatusPagamentoResponse.class,
                new Object(), success, error);
    }

    /**
     * obterStatusAlelo
     * @param success success
     * @param error error
     */
    public void obterStatusAlelo(final Listener<ObterStatusPagamentoResponse> success,
                                                final ErrorListener error) {
        // Takes no comanda id, so nothing in the request selects which payment is meant.
        execute(Request.Method.GET, OBTER_STATUS_ALELO, ObterStatusPagamentoResponse.class,
                new Object(), success, error);
    }

    /**
     * obterStatusTicket
     * @param success success
     * @param error error
     */
    public void obterStatusTicket(final Listener<ObterStatusPagamentoResponse> success,
                                 final ErrorListener error) {
        // Same pattern as obterStatusAlelo, on the Ticket endpoint.
        execute(Request.Method.GET, OBTER_STATUS_TICKET, ObterStatusPagamentoResponse.class,
                new Object(), success, error);
    }

    /**
     * obterStatusAlpe
     * @param success success
     * @param error error
     */
    public void obterStatusAlpe(final Listener<ObterStatusPagamentoResponse> success,
                                  final ErrorListener error) {
        // Same pattern as obterStatusAlelo, on the Alpe endpoint.
        execute(Request.Method.GET, OBTER_STATUS_ALPE, ObterStatusPagamentoResponse.class,
                new Object(), success, error);
    }

    /**
     * enviarContato
     * @param data data
     * @param success success
     * @param error error
     */
    public void enviarContato(final ContatoRequest data,
                                    final Listener<BaseResponse> success,
                                    final ErrorListener error) {
        // Sends a contact message. The reply is read as BaseResponse.
        execute(Request.Method.POST, ENVIAR_CONTATO, BaseResponse.class, data, success, error);
    }

    /**
     * enviarQrCode
     * @param data data
     * @param success success
     * @param error error
     */
    public void enviarQrCode(final QrCodeRequest data,
                              final Listener<QrCodeResponse> success,
                              final ErrorListener error) {
        // Posts the scanned code in a QrCodeRequest body. The reply is read as QrCodeResponse.
        execute(Request.Method.POST, ENVIAR_QR_CODE, QrCodeResponse.class, data, success, error);
    }

    /**
     * enviarQrCodeCheckin
     * @param data data
     * @param success success
     * @param error error
     */
    public void enviarQrCodeCheckin(final String data,
                             final Listener<Estabelecimento> success,
                             final ErrorListener error) {

        // Unlike enviarQrCode, this call is a GET that puts the scanned string straight into the
        // path and reads the reply as an Estabelecimento. Example: "abc" gives
        // "Estabelecimentos/ObterDadosEstabelecimento/abc".
        execute(Request.Method.GET, String.format(OBTER_ESTABELECIMENTO_CHEKIN, data), Estabelecimento.class, new Object(), success, error);
    }

    /**
     * obterPedidosEmAndamento
     * @param success success
     * @param error error
     */
    public void obterPedidosEmAndamento(final Listener<PedidosEmAndamentoResponse> success,
                             final ErrorListener error) {
        // Lists orders in progress with no parameters.
        execute(Request.Method.GET, PEDIDOS_EM_ANDAMENTO, PedidosEmAndamentoResponse.class, new Object(),
                success, error);
    }

    /**
     * obterComprovante
     * @param comandaId id comanda
     * @param success success
     * @param error error
     */
    public void obterComprovante(final Long comandaId,
                                        final Listener<PedidoResponse> success,
                                        final ErrorListener error) {
        // comandaId is a Long, which %d accepts. A null becomes the text null in the query instead
        // of throwing.
        execute(Request.Method.GET, String.format(OBTER_COMPROVANTE, comandaId), PedidoResponse.class, new Object(),
                success, error);
    }

    /**
     * retireiPedido
     * @param data data
     * @param success success
     * @param error error
     */
    public void retireiPedido(final RetirarPedidoRequest data,
                              final Listener<BaseResponse> success,
                              final ErrorListener error) {
        // Marks an order as picked up. The reply is read as BaseResponse.
        execute(Request.Method.POST, RETIREI_PEDIDO, BaseResponse.class, data, success, error);
    }

    /**
     * visualizarComprovante
     * @param comandaId id comanda
     * @param success success
     * @param error error
     */
    public void visualizarComprovante(final int comandaId,
                                 final Listener<BaseResponse> success,
                                 final ErrorListener error) {
        // Example: comandaId 42 gives "Pedidos/VisualizarComprovante?comandaId=42".
        execute(Request.Method.GET, String.format(VISUALIZAR_COMPROVANTE, comandaId), BaseResponse.class,
                new Object(), success, error);
    }

    /**
     * Fetches the Pix payment data for a comanda. getStatusPaymentPix then reads the status for
     * the same id.
     */
    public void getDataPaymentPix(final int comandaId,
                                     final Listener<PaymentPixDataResponse> success,
                                     final ErrorListener error) {
        // The reply is read as PaymentPixDataResponse.
        execute(Request.Method.GET, String.format(GET_DATA_PAYMENT_PIX, comandaId), PaymentPixDataResponse.class,
                new Object(), success, error);
    }

    /**
     * Reads the payment state for a comanda, and can be called repeatedly to poll.
     */
    public void getStatusPaymentPix(final int comandaId,
                                     final Listener<PaymentPixStatusResponse> success,
                                     final ErrorListener error) {
        // Hits a different path from the data call, GET_STATUS_PAYMENT_PIX, with the same comanda
        // id.
        execute(Request.Method.GET, String.format(GET_STATUS_PAYMENT_PIX, comandaId), PaymentPixStatusResponse.class,
                new Object(), success, error);
    }

    /**
     * cadastrarEndereco
     * @param data data
     * @param success success
     * @param error error
     */
    public void cadastrarEndereco(final CadastrarEnderecoRequest data,
                              final Listener<AdicionarEnderecoResponse> success,
                              final ErrorListener error) {
        // The reply is read as AdicionarEnderecoResponse, so the caller can use what the server
        // returns for the new address.
        execute(Request.Method.POST, CADASTRAR_ENDERECO, AdicionarEnderecoResponse.class, data,
                success, error);
    }

    /**
     * obterEnderecos
     * @param success success
     * @param error error
     */
    public void obterEnderecos(final Listener<ObterEnderecosResponse> success,
                                  final ErrorListener error) {

        // Lists the saved delivery addresses. Their ids are what the enderecoDeliveryId arguments
        // above expect.
        execute(Request.Method.GET, OBTER_ENDERECOS, ObterEnderecosResponse.class, new Object(),
                success, error);
    }

    /**
     * obterAtualizacao
     * @param success success
     * @param error error
     */
    public void obterAtualizacao(final Listener<AtualizacaoObrigatoriaResponse> success,
                               final ErrorListener error) {
        // Checks whether an update is required, read into AtualizacaoObrigatoriaResponse.
        execute(Request.Method.GET, OBTER_ATUALIZACAO, AtualizacaoObrigatoriaResponse.class,
                new Object(), success, error);
    }

    /**
     * obterPoliticas
     * @param success success
     * @param error error
     */
    public void obterPoliticas(final Listener<ObterPoliticaResponse> success,
                                 final ErrorListener error) {
        // Fetches pending policies. aceitarPolitica answers each one by its id.
        execute(Request.Method.GET, OBTER_POLITICAS, ObterPoliticaResponse.class,
                new Object(), success, error);
    }

    /**
     * aceitarPolitica
     * @param aceitar aceitar
     * @param idPoliticaAcesso idPoliticaAcesso
     * @param success success
     * @param error error
     */
    public void aceitarPolitica(final Boolean aceitar, final int idPoliticaAcesso,
                                 final Listener<BaseResponse> success,
                                 final ErrorListener error) {
        // aceitar only selects the endpoint, and the body is identical in both branches. A null
        // aceitar throws a NullPointerException when it is unboxed.
        if (aceitar) {
            execute(Request.Method.POST, ACEITAR_POLITICA, BaseResponse.class,
                    new AceitarPoliticaRequest(idPoliticaAcesso), success, error);
        } else {
            // Refusal posts the same AceitarPoliticaRequest to RECUSAR_POLITICAS.
            execute(Request.Method.POST, RECUSAR_POLITICAS, BaseResponse.class,
                    new AceitarPoliticaRequest(idPoliticaAcesso), success, error);
        }

    }

    /**
     * alterarEndereco
     * @param data data
     * @param success success
     * @param error error
     */
    public void alterarEndereco(final Endereco data,
                                  final Listener<BaseResponse> success,
                                  final ErrorListener error) {
        // The address id in the path comes from the object itself, so data must not be null. The
        // whole object is also posted as the body.
        execute(Request.Method.POST, String.format(ALTERAR_ENDERECO, data.getIdEndereco()), BaseResponse.class,
                data, success, error);
    }

    /**
     * excluirEndereco
     * @param data data
     * @param success success
     * @param error error
     */
    public void excluirEndereco(final int data,
                                final Listener<BaseResponse> success,
                                final ErrorListener error) {
        // Here data is the address id, not a request object. The body is an empty Object.
        execute(Request.Method.POST, String.format(EXCLUIR_ENDERECO, data), BaseResponse.class,
                new Object() , success, error);
    }

    /**
     * obterListaEstabelecimentoDelivery
     * @param request request
     * @param success success
     * @param error error
     */
    public void obterListaEstabelecimentoDelivery(final ObterEstabelecimentosDeliveryRequest request,
                                                 final Listener<ObterEstabelecimentosDeliveryResponse> success,
                                                 final ErrorListener error) {
        // Formatting a constant without placeholders returns it as it is. The request body is
        // posted unchanged.
        execute(Request.Method.POST, String.format(OBTER_lISTA_ESTABELECIMENTOS_DELIVERY), ObterEstabelecimentosDeliveryResponse.class,
                request, success, error);
    }

    /**
     * obterNotificacoes
     * @param success success
     * @param error error
     */
    public void obterNotificacoes(final Listener<ObterNotificacoesResponse> success,
                                  final ErrorListener error) {
        // Lists notifications with no parameters.
        execute(Request.Method.GET, OBTER_NOTIFICACOES, ObterNotificacoesResponse.class, new Object(),
                success, error);
    }

    /**
     * obterFidelidades
     * @param success success
     * @param error error
     */
    public void obterFidelidades(final Listener<ObterFidelidadeResponse> success,
                                  final ErrorListener error) {

        // Reads the loyalty cards with no parameters.
        execute(Request.Method.GET, OBTER_FIDELIDADE, ObterFidelidadeResponse.class, new Object(),
                success, error);
    }

    /**
     * obterBanner
     * @param success success
     * @param error error
     */
    public void obterBanner(final Listener<BannerResponse> success,
                                  final ErrorListener error) {

        // Fetches banners with no parameters.
        execute(Request.Method.GET, OBTER_BANNER, BannerResponse.class, new Object(),
                success, error);
    }

    /**
     * enviarTelefone
     * @param whatsapp whatsapp
     * @param data data
     * @param success success
     * @param error error
     */
    public void enviarTelefone(final Boolean whatsapp,
                               final EnviarTelefoneRequest data,
                               final Listener<BaseResponse> success,
                               final ErrorListener error) {

        // whatsapp picks the endpoint, and the body is the same for both. A null whatsapp throws a
        // NullPointerException when it is unboxed.
        execute(Request.Method.POST, whatsapp ? ENVIAR_TELEFONE_WHATS : ENVIAR_TELEFONE, BaseResponse.class,
                data, success, error);
    }

    /**
     * enviarCodigo
     * @param data data
     * @param success success
     * @param error error
     */
    public void enviarCodigo(final EnviarCodigoSmsRequest data,
                             final Listener<BaseResponse> success,
                             final ErrorListener error) {

        // Posts the verification code the user typed. The reply is read as BaseResponse.
        execute(Request.Method.POST, ENVIAR_CODIGO_SMS, BaseResponse.class,
                data, success, error);
    }

    /**
     * ligarCodigo
     * @param success success
     * @param error error
     */
    public void ligarCodigo(final Listener<BaseResponse> success,
                             final ErrorListener error) {

        // Requests the voice-call confirmation with an empty body, so the call carries no phone
        // number.
        execute(Request.Method.POST, LIGAR_CODIGO_SMS, BaseResponse.class,
                new Object(), success, error);
    }
}
