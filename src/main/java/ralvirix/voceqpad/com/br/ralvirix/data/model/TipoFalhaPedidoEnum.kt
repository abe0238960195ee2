/*
 * Failure codes are carried in value; from nenhum through tipoBannerGenerico, each value equals
 * the constant's ordinal, with both ending at 37.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class TipoFalhaPedidoEnum(val value: Int) {
    /**
     * The only code at 0; every other constant has a positive value.
     */
    nenhum(0),
    falhaDeComunicaoEstabelecimento(1),
    estabelecimentoFechado(2),
    estabelecimentoBloqueado(3),
    adicionarPedidoJones(4),
    estabelecimentoGiraffasFechado(5),
    ativarPedidoJones(6),
    erroGenerico(7),
    falhaDeComunicaoEstabelecimentoGiraffasDelivery(8),
    estabelecimentoGiraffasDeliveryFechado(9),
    usuarioBlackList(10),
    tipoPagamentoDeliveryPresencialNaoEncontrado(11),
    tipoPagamentoNaoEncontrado(12),
    cartaoNaoEncontrado(13),
    estabelecimentoNaoIntegraCartaoCredito(14),
    estabelecimentoNaoIntegraTicket(15),
    estabelecimentoNaoIntegraAlelo(16),
    estabelecimentoNaoIntegraVisaCheckout(17),
    cupomInativo(18),
    cupomLimiteExcedidoTodos(19),
    cupomLimiteExcedidoUsuario(20),
    cupomRestritoUsuario(21),
    cupomExpirado(22),
    cupomRestritoEstabelecimento(23),
    cupomForaHorarioUso(24),
    cupomErroGenerico(25),
    produtoIndisponivelJones(26),
    pagamentoAlpe(27),
    pagamentoMundiPagg(28),
    pagamentoSoftwareExpress(29),
    pagamentoTicket(30),
    pagamentoAlelo(31),
    pagamentoVoceQPad(32),
    pagamentoTransferenciaBancaria(33),
    pagamentoPresencial(34),
    pagamentoAcimaValorMaximo(35),
    valorIncorretoProdutosJones(36),
    tipoBannerGenerico(37),
    /**
     * Codes jump from 37 to 39 here, so no constant has value 38, and this one has ordinal 38 but
     * value 39; look constants up by value, not ordinal.
     */
    produtoIndisponivel(39)
}
