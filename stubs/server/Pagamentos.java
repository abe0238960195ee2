/*
 * Part of the stand-in server (see StubServer): the payment gateways' status polls,
 * /api/{Alelo,Ticket,Alpe}/ObterStatusPagamento (the user's latest pending order),
 * /api/VCheckout/ObterStatus and /api/Pix/obterStatusPagamento (?comandaId). A pending card payment
 * settles, approved, at its first poll; a PIX charge stays pending until paid (see PixPagador) or
 * past TempoLimitePix. With ticket, also /api/Ticket/Cadastrar: a Ticket Restaurante card; else
 * /api/VCheckout/Cadastrar: the Visa Checkout wallet of a paid session (CallId).
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class Pagamentos extends Group {

    private final boolean ticket;

    Pagamentos(boolean ticket) {
        this.ticket = ticket;
    }

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (ticket && c.is("POST", "cadastrar")) {
            Store.User user = c.user();
            String numero = c.text("Numero") == null ? "" : c.text("Numero").replaceAll("\\D", "");
            if (!numero.matches("(603342|602651)\\d{10}") || c.text("DataNascimento") == null || !c.text("DataNascimento").matches("\\d{8}")
                    || c.text("Portador") == null || c.text("Portador").trim().isEmpty()) {
                return fail("Confira o número do cartão Ticket, o nome e a data de nascimento.");
            }
            return Cartoes.salvar(c, user, 3, "Ticket Restaurante", 0, numero.substring(12), null);
        }
        if (!ticket && c.is("POST", "cadastrar")) {
            String callId = c.text("CallId");
            if (callId == null || callId.trim().isEmpty()) return fail("Sessão do Visa Checkout inválida.");
            return Cartoes.salvar(c, c.user(), 6, "Visa Checkout", 0, callId, null);
        }
        if (!c.method.equals("GET") || !(c.action().equals("obterstatuspagamento") || c.action().equals("obterstatus"))) return null;
        Store.User user = c.user();
        Store.Order o = null;
        if (c.query("comandaId") != null) o = Pedidos.pedido(c, user, Long.parseLong(c.query("comandaId")));
        else for (Store.Order x : c.store.ordersOf(user)) if (x.statusPagamento == 2 && x.tipoPagamento != 19) o = x;
        if (o == null) return fail("Nenhum pagamento pendente.");
        if (o.statusPagamento == 2 && o.tipoPagamento != 19) Pedidos.aprovar(o);
        Map<String, Object> reply = ok();
        reply.put("StatusPagamento", o.statusPagamento);
        reply.put("TipoFalhaPedido", o.recibo.get("TipoFalhaPedido"));
        if (o.statusPagamento == 1) reply.put("ErroPagamento", o.recibo.getOrDefault("ErroPagamento",
                erro("O prazo para pagar o PIX acabou.", "Faça o pedido de novo.")));
        return reply;
    }

    static Map<String, Object> erro(String mensagem, String orientacao) {
        Map<String, Object> erro = new LinkedHashMap<>();
        erro.put("Mensagem", mensagem);
        erro.put("Orientacao", orientacao);
        return erro;
    }
}
