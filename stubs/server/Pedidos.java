/*
 * Part of the stand-in server (see StubServer): /api/Pedidos, the signed-in user's orders. Analisar
 * and Adicionar price the cart from the seeded menu (product + chosen options, times the quantity),
 * add the delivery fee for the address (for VIAGEM the packaging, else the modality's fee), take
 * the coupon's and free delivery's discounts and the wallet's part, and check every rule on the way
 * (open restaurant, modality, products and options, minimum order, delivery area, coupon, payment
 * method, card); Analisar stands in for the anti-fraud analysis too (orders from
 * ValorRevisaoAntifraude on get a notice to confirm). A card payment is approved unless the card is
 * expired or the voucher's CVV is missing; Ticket and Alelo answer pending (see Pagamentos), PIX
 * waits for its payer (PixPagador). Then the receipt, call number, delivery status, pickup, PIX
 * data, integration and history.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Pedidos extends Group {

    private static final Locale BR = new Locale("pt", "BR");

    /** An order priced from the seed, or why it cannot be placed (falha). */
    private static final class Conta {
        JsonObject e, cartao, comanda;
        int modalidade, tipo;
        final List<Map<String, Object>> itens = new ArrayList<>();
        final Set<Integer> produtos = new HashSet<>(), categorias = new HashSet<>();
        double subtotal, embalagem, taxa, desconto, descontoTaxa, total, carteira;
        String local, agendamento;
        Map<String, Object> falha;
        /** Loyalty points the order's prize lines spend. */
        double pontos;

        Conta falha(int tipoFalha, String mensagem) {
            falha = Group.fail(mensagem);
            falha.put("TipoFalhaPedido", tipoFalha);
            return this;
        }
    }

    @Override
    public Object handle(Call c) throws Call.Failure {
        switch (c.method + " " + c.action()) {
            case "GET listaremandamento": return emAndamento(c);
            case "POST analisar": return analisar(c);
            case "POST adicionar": return adicionar(c);
            case "GET obtercomprovante": return recibo(c, pedido(c));
            case "GET visualizarcomprovante": {
                pedido(c);
                return ok();
            }
            case "GET obternumerochamada": {
                Store.Order o = pedido(c);
                Map<String, Object> reply = ok();
                reply.put("NumeroChamada", o.pago ? o.numeroChamada : -1);
                reply.put("Cancelado", o.status.equals(Store.CANCELADO));
                return reply;
            }
            case "GET obterstatusdelivery": {
                Store.Order o = pedido(c);
                Map<String, Object> reply = ok();
                reply.put("NotificacaoPedido", notificacao(c, o));
                reply.put("Cancelado", o.status.equals(Store.CANCELADO));
                return reply;
            }
            case "GET obterstatusintegracao": {
                Map<String, Object> reply = ok();
                reply.put("ComandaIntegrada", pedido(c).pago);
                return reply;
            }
            case "POST retirarpedido": {
                Store.Order o = pedido(c, c.user(), c.integer("ComandaId"));
                if (!o.pago || o.modalidadeRetirada >= 3 || o.status.equals(Store.ENTREGUE) || o.status.equals(Store.CANCELADO)) {
                    return fail("Este pedido não pode ser retirado.");
                }
                o.status = Store.ENTREGUE;
                return ok();
            }
            case "GET obterdadospix": return pix(c, pedido(c));
            case "GET historico": return historico(c);
            default: return null;
        }
    }

    /** Orders not yet delivered or cancelled, newest first; RefazerChamada asks the app to poll again. */
    private Object emAndamento(Call c) throws Call.Failure {
        Store.User user = c.user();
        List<Map<String, Object>> pedidos = new ArrayList<>();
        for (Store.Order o : c.store.ordersOf(user)) {
            if (o.status.equals(Store.ENTREGUE) || o.status.equals(Store.CANCELADO)) continue;
            JsonObject estabelecimento = c.store.estabelecimento(o.estabelecimentoId);
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("Logo", c.link(estabelecimento.get("UrlLogo").getAsString()));
            p.put("NumeroChamada", o.numeroChamada);
            p.put("ComandaId", o.comandaId);
            p.put("ModalidadeRetiradaId", o.modalidadeRetirada);
            p.put("TipoPagamento", o.tipoPagamento);
            p.put("PedidoPronto", o.status.equals(Store.PRONTO));
            p.put("TempoLimite", c.store.config().get("TempoLimitePix").getAsInt());
            p.put("DataCriacaoComanda", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o.criado));
            p.put("Comprovante", o.pago);
            pedidos.add(0, p);
        }
        Map<String, Object> reply = ok();
        reply.put("RefazerChamada", !pedidos.isEmpty());
        reply.put("Pedidos", pedidos);
        return reply;
    }

    /** The anti-fraud analysis: the order's rules, then approve (Recomendacao 1) or review (2). */
    private Object analisar(Call c) throws Call.Failure {
        Conta k = conta(c, c.user());
        if (k.falha != null) return k.falha;
        double limite = c.store.config().get("ValorRevisaoAntifraude").getAsDouble();
        Map<String, Object> reply = ok();
        reply.put("ComandaId", 0);
        reply.put("StatusChamada", 1);
        reply.put("StatusPedido", 1);
        reply.put("Recomendacao", k.total >= limite ? 2 : 1);
        reply.put("Score", Math.min(1, Math.round(k.total / limite * 100) / 100.0));
        reply.put("IdPedidoKonduto", "KD" + c.store.nextId());
        return reply;
    }

    /** Places the order: the receipt, with the payment approved, pending or denied. */
    private Object adicionar(Call c) throws Call.Failure {
        Store.User user = c.user();
        Conta k = conta(c, user);
        if (k.falha != null) {
            if (k.e != null) k.falha.put("Estabelecimento", Estabelecimentos.lugar(c, k.e, null, false));
            return k.falha;
        }
        Store.Order o = c.store.newOrder(user, k.e.get("Id").getAsInt());
        o.modalidadeRetirada = k.modalidade;
        o.tipoPagamento = k.tipo;
        o.total = k.total;
        o.usoCarteira = k.carteira;
        o.pontosGastos = k.pontos;
        o.cupomId = c.integer("CupomId");
        o.aviso = k.total >= c.store.config().get("ValorRevisaoAntifraude").getAsDouble();
        if (o.aviso) o.avisoId = (int) c.store.nextId();
        String agora = data(o.criado, "dd/MM/yyyy HH:mm");
        for (Map<String, Object> item : k.itens) item.put("PedidoId", (int) o.comandaId);
        Map<String, Object> r = o.recibo = new LinkedHashMap<>();
        r.put("ModalidadeRetiradaId", k.modalidade);
        r.put("ModalidadeId", k.modalidade);
        r.put("ModalidadeRetiradaValor", k.taxa);
        r.put("DescontoValorModalidadeRetirada", k.descontoTaxa);
        r.put("LocalEntrega", k.local == null ? "" : k.local);
        r.put("Data", agora);
        r.put("DataComprovante", agora);
        r.put("DataAgendamento", k.agendamento);
        r.put("ValorPago", k.total);
        r.put("ValorDesconto", k.desconto);
        r.put("PedidoItems", k.itens);
        r.put("Cpf", c.body.has("Cpf") && c.body.get("Cpf").getAsBoolean() ? user.cpf : null);
        r.put("BandeiraCartao", str(k.cartao, "Imagem"));
        r.put("NumeroCartao", str(k.cartao, "Dados"));
        r.put("ImagemCartao", str(k.cartao, "Imagem"));
        r.put("PagarNaEntrega", k.tipo == 10 || k.tipo == 11);
        r.put("TipoPagamento", k.tipo);
        r.put("TipoFalhaPedido", 0);
        r.put("ValorTaxaServico", 0.0);
        String recusa = k.cartao == null ? null : Cartoes.recusa(k.cartao, c.text("Cvv"));
        if (recusa != null) {
            o.statusPagamento = 1;
            o.status = Store.CANCELADO;
            r.put("TipoFalhaPedido", 28);
            r.put("ErroPagamento", Pagamentos.erro(recusa, "Confira os dados do cartão ou escolha outra forma de pagamento."));
        } else if (k.tipo == 3 || k.tipo == 4 || (k.tipo == 19 && k.total > k.carteira)) {
            o.statusPagamento = 2;
            o.status = Store.AGUARDANDO_PAGAMENTO;
        } else {
            aprovar(o);
        }
        return recibo(c, o);
    }

    private Conta conta(Call c, Store.User user) {
        Conta k = new Conta();
        int id = c.integer("EstabelecimentoId");
        k.e = c.store.estabelecimento(id);
        if (k.e == null) return k.falha(7, "Estabelecimento não encontrado.");
        if (!k.e.get("Aberto").getAsBoolean()) return k.falha(2, "O estabelecimento está fechado no momento.");
        k.modalidade = c.integer("ModalidadeRetirada");
        JsonObject m = Estabelecimentos.modalidade(k.e, k.modalidade);
        if (m == null) return k.falha(7, "Modalidade indisponível neste estabelecimento.");
        if (k.modalidade == 5 && (k.comanda = SignalR.comanda(c.store, c.text("Codigo"), id)) == null) return k.falha(7, "Comanda não encontrada.");
        List<Map<String, Object>> indisponiveis = new ArrayList<>();
        JsonArray carrinho = c.body.has("Produtos") && c.body.get("Produtos").isJsonArray() ? c.body.getAsJsonArray("Produtos") : new JsonArray();
        for (JsonElement x : carrinho) {
            String erro = item(k, x.getAsJsonObject());
            if (erro == null && num(x.getAsJsonObject(), "FidelidadeProdutoPremioId") > 0) erro = premio(c, user, k, x.getAsJsonObject());
            if (erro == null) continue;
            Map<String, Object> falta = new LinkedHashMap<>();
            falta.put("Id", (int) num(x.getAsJsonObject(), "produtoId"));
            falta.put("Descricao", str(x.getAsJsonObject(), "Nome"));
            falta.put("Titulo", erro);
            indisponiveis.add(falta);
        }
        if (!indisponiveis.isEmpty()) {
            k.falha(39, "Alguns produtos do carrinho estão indisponíveis.").falha.put("ProdutosIndisponiveis", indisponiveis);
            return k;
        }
        if (k.itens.isEmpty()) return k.falha(7, "Seu carrinho está vazio.");
        if (k.subtotal < num(m, "ValorMinimoPedido")) {
            return k.falha(7, String.format(BR, "O pedido mínimo nesta modalidade é de R$ %.2f.", num(m, "ValorMinimoPedido")));
        }
        k.taxa = k.modalidade == 2 ? k.embalagem : num(m, "Valor");
        if (k.modalidade == 4) {
            JsonObject endereco = EnderecosDelivery.endereco(user, c.integer("EnderecoDeliveryId"));
            if (endereco == null) return k.falha(7, "Endereço de entrega não encontrado.");
            Double taxa = Estabelecimentos.taxa(k.e, Estabelecimentos.ponto(c.store, str(endereco, "Latitude"),
                    str(endereco, "Longitude"), str(endereco, "Cep")));
            if (taxa == null) return k.falha(7, "Este endereço está fora da área de entrega do restaurante.");
            k.taxa = taxa;
            k.local = EnderecosDelivery.texto(endereco);
            if (k.e.has("ValorMinimoPedidoFreteGratis") && k.subtotal >= num(k.e, "ValorMinimoPedidoFreteGratis")) k.descontoTaxa = k.taxa;
        } else if (k.modalidade == 3 && k.e.has("LocalEntrega")) {
            k.local = LocalEntrega.texto(user, id);
            if (k.local == null) return k.falha(7, "Informe o local de entrega.");
        }
        int cupomId = c.integer("CupomId");
        if (cupomId > 0) {
            JsonObject cupom = Cupons.seed(c.store, cupomId);
            if (cupom == null || !user.cupons.containsKey(cupomId)) return k.falha(25, "Cupom não encontrado.");
            if (Cupons.expirado(cupom)) return k.falha(22, "Este cupom expirou.");
            if (Cupons.usado(c.store, user, cupomId)) return k.falha(20, "Você já usou este cupom.");
            if (!Cupons.vale(cupom, id)) return k.falha(23, "Este cupom não vale neste estabelecimento.");
            if (k.subtotal < num(cupom, "ValorMinimoPedido")) {
                return k.falha(25, String.format(BR, "Este cupom vale para pedidos a partir de R$ %.2f.", num(cupom, "ValorMinimoPedido")));
            }
            boolean proibido = false;
            for (JsonElement p : cupom.getAsJsonArray("ProdutosProibidos")) proibido |= k.produtos.contains(p.getAsInt());
            for (JsonElement p : cupom.getAsJsonArray("CategoriasProibidas")) proibido |= k.categorias.contains(p.getAsInt());
            if (proibido) return k.falha(25, "O cupom não vale para um dos produtos do carrinho.");
            double[] d = Cupons.desconto(cupom, k.subtotal, k.taxa);
            k.desconto = d[0];
            k.descontoTaxa = Math.max(k.descontoTaxa, d[1]);
        }
        k.total = Math.max(0, Math.round((k.subtotal - k.desconto + k.taxa - k.descontoTaxa) * 100) / 100.0);
        JsonObject ag = c.body.has("Agendamento") && c.body.get("Agendamento").isJsonObject() ? c.body.getAsJsonObject("Agendamento") : null;
        if (ag != null && ag.has("HorarioId") && ag.has("Data")) {
            LocalDate dia = new Gson().fromJson(ag.get("Data"), Date.class).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            int minuto = ag.get("HorarioId").getAsInt();
            if (!m.has("Agendamento") || !Agendamentos.horarios(k.e, m, dia).contains(minuto)) {
                return k.falha(7, "Este horário de agendamento não está disponível.");
            }
            k.agendamento = dia.atStartOfDay().plusMinutes(minuto).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
        } else if (m.has("Agendamento") && m.getAsJsonObject("Agendamento").get("Obrigatorio").getAsBoolean()) {
            return k.falha(7, "Escolha o horário do agendamento.");
        }
        k.tipo = c.integer("TipoPagamento");
        boolean gratis = k.total == 0 && (k.tipo == 9 || k.tipo == 15);
        if (!gratis && !k.e.getAsJsonArray("FormasPagamento").contains(new JsonPrimitive(k.tipo))) {
            return k.falha(12, "Forma de pagamento não aceita por este estabelecimento.");
        }
        if (c.integer("FidelidadeUsuarioMobileId") > 0) {
            if (c.integer("FidelidadeUsuarioMobileId") != user.id) return k.falha(12, "Carteira não encontrada.");
            k.carteira = Math.min(CarteiraCreditos.saldo(c.store, user), k.total);
        }
        double resto = k.total - k.carteira;
        if (k.tipo == 21 && resto > 0) return k.falha(12, "Saldo insuficiente na carteira.");
        if (k.tipo == 11 && num(c.body, "Troco") > 0 && num(c.body, "Troco") < resto) {
            return k.falha(34, "O troco deve ser para um valor maior que o total.");
        }
        if (List.of(2, 3, 4, 5, 13, 14).contains(k.tipo)) {
            k.cartao = Cartoes.cartao(user, c.integer("CartaoId"));
            if (k.cartao == null || k.cartao.get("TipoPagamento").getAsInt() != k.tipo) return k.falha(13, "Cartão não encontrado.");
            if (resto > k.cartao.get("ValorMaximo").getAsDouble()) return k.falha(35, "O valor passa do limite de pagamento com cartão.");
        }
        return k;
    }

    /** Prices one cart line from the seed (product and options, times the quantity) into k; why it cannot be sold, or null. */
    private static String item(Conta k, JsonObject pedido) {
        int produtoId = (int) num(pedido, "produtoId"), quantidade = (int) num(pedido, "Quantidade");
        // a kilo comanda's lines are priced by the comanda (CodigoAdHoc), not the menu
        JsonObject produto = k.comanda == null ? null : SignalR.produto(k.comanda, str(pedido, "CodigoAdHoc"));
        for (JsonElement categoria : k.e.getAsJsonArray("Categorias")) {
            for (JsonElement p : categoria.getAsJsonObject().getAsJsonArray("Produtos")) {
                if (p.getAsJsonObject().get("Id").getAsInt() != produtoId) continue;
                produto = p.getAsJsonObject();
                k.categorias.add(categoria.getAsJsonObject().get("Id").getAsInt());
            }
        }
        if (produto == null || quantidade < 1) return "Produto indisponível";
        if (k.modalidade == 4 && !produto.get("Delivery").getAsBoolean()) return "Indisponível para delivery";
        JsonArray grupos = produto.getAsJsonArray("Acompanhamentos");
        int[] escolhas = new int[grupos.size()];
        double unitario = produto.get("Valor").getAsDouble();
        List<Map<String, Object>> opcoes = new ArrayList<>();
        List<String> nomes = new ArrayList<>();
        for (JsonElement a : pedido.has("Acompanhamentos") ? pedido.getAsJsonArray("Acompanhamentos") : new JsonArray()) {
            String codigo = str(a.getAsJsonObject(), "Codigo");
            int antes = opcoes.size();
            for (int g = 0; g < grupos.size(); g++) {
                JsonObject grupo = grupos.get(g).getAsJsonObject();
                for (JsonElement i : grupo.getAsJsonArray("Itens")) {
                    JsonObject opcao = i.getAsJsonObject();
                    if (!opcao.get("Codigo").getAsString().equals(codigo)) continue;
                    escolhas[g]++;
                    unitario += opcao.get("Valor").getAsDouble();
                    nomes.add(opcao.get("Nome").getAsString());
                    Map<String, Object> escolha = new LinkedHashMap<>();
                    escolha.put("codigo", codigo);
                    escolha.put("nome", opcao.get("Nome").getAsString());
                    escolha.put("preco", opcao.get("Valor").getAsDouble());
                    escolha.put("quantidade", 1);
                    escolha.put("nomeAcompanhamento", grupo.get("Nome").getAsString());
                    escolha.put("grupoId", g);
                    opcoes.add(escolha);
                }
            }
            if (opcoes.size() == antes) return "Opção indisponível";
        }
        for (int g = 0; g < grupos.size(); g++) {
            JsonObject grupo = grupos.get(g).getAsJsonObject();
            if (escolhas[g] < grupo.get("Minimo").getAsInt() || escolhas[g] > grupo.get("Maximo").getAsInt()) {
                return "Escolha de " + grupo.get("Nome").getAsString() + " inválida";
            }
        }
        double linha = unitario * quantidade;
        k.subtotal += linha;
        k.embalagem += num(produto, "ValorEmbalagem") * quantidade;
        k.produtos.add(produtoId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("ProdutoId", produtoId);
        item.put("Produto", produto.get("Nome").getAsString());
        item.put("Quantidade", quantidade);
        item.put("Descricao", str(produto, "Descricao"));
        item.put("Valor", linha);
        item.put("ValorDelivery", linha);
        item.put("Delivery", produto.get("Delivery").getAsBoolean());
        item.put("TextoAcompanhamento", String.join(", ", nomes));
        item.put("Observacao", str(pedido, "Observacao"));
        item.put("Acompanhamentos", opcoes);
        item.put("QuantidadeFracionada", false);
        k.itens.add(item);
        return null;
    }

    /**
     * A loyalty prize line (FidelidadeProdutoPremioId, as Cartelas.premios numbers the prizes of
     * FidelidadeModeloPontosId): free when the user's points in that model cover the prize's level
     * for every prize of the order, which spends them; else why it cannot be sold.
     */
    private static String premio(Call c, Store.User user, Conta k, JsonObject pedido) {
        int modeloId = (int) num(pedido, "FidelidadeModeloPontosId"), i = Cartelas.premioIndice(modeloId, (int) num(pedido, "FidelidadeProdutoPremioId"));
        Map<String, Object> item = k.itens.get(k.itens.size() - 1);
        for (JsonElement x : c.store.list("Fidelidades")) {
            JsonObject modelo = x.getAsJsonObject();
            JsonArray premios = modelo.getAsJsonArray("Premios");
            if (modelo.get("FidelidadeModeloPontosId").getAsInt() != modeloId || modelo.get("EstabelecimentoId").getAsInt() != k.e.get("Id").getAsInt()
                    || i < 0 || i >= premios.size() || !str(premios.get(i).getAsJsonObject(), "Nome").equals(item.get("Produto"))) continue;
            k.pontos += premios.get(i).getAsJsonObject().get("Nivel").getAsDouble() * (int) item.get("Quantidade");
            if (Cartelas.saldo(c.store, user, modelo)[0] < k.pontos) return "Pontos insuficientes para este prêmio";
            k.subtotal -= (double) item.get("Valor");
            item.put("Valor", 0.0);
            item.put("ValorDelivery", 0.0);
            return null;
        }
        return "Prêmio indisponível";
    }

    /** The payment is approved: the order goes to preparation. */
    static void aprovar(Store.Order o) {
        o.statusPagamento = 3;
        o.pago = true;
        o.pagoEm = new Date();
        o.status = Store.EM_PREPARO;
    }

    /** The user's order named by the comandaId query parameter (404 if none). */
    private static Store.Order pedido(Call c) throws Call.Failure {
        return pedido(c, c.user(), Long.parseLong(c.query("comandaId")));
    }

    static Store.Order pedido(Call c, Store.User user, long comandaId) throws Call.Failure {
        Store.Order o = c.store.orders.get(comandaId);
        if (o == null || o.userId != user.id || o.recibo == null) throw new Call.Failure(404, "Pedido não encontrado.");
        return o;
    }

    /** The receipt (PedidoResponse; also an item of the history): the fixed fields and the current state. */
    private static Map<String, Object> recibo(Call c, Store.Order o) {
        JsonObject e = c.store.estabelecimento(o.estabelecimentoId);
        Map<String, Object> r = ok();
        r.put("ComandaBalcaoId", (int) o.comandaId);
        r.putAll(o.recibo);
        r.put("Estabelecimento", Estabelecimentos.lugar(c, e, null, false));
        r.put("EstabelecimentoNome", str(e, "Nome"));
        r.put("EstabelecimentoEndereco", str(e, "Endereco"));
        r.put("StatusEstabelecimento", e.get("Aberto").getAsBoolean() ? 1 : 2);
        r.put("NumeroChamada", o.pago ? o.numeroChamada : -1);
        r.put("StatusPagamento", o.statusPagamento);
        r.put("EmAndamento", !o.status.equals(Store.ENTREGUE) && !o.status.equals(Store.CANCELADO));
        r.put("Estorno", o.status.equals(Store.CANCELADO) && o.pagoEm != null);
        r.put("Avaliacao", o.nota == null ? 0 : o.nota);
        r.put("NotificacaoPedido", notificacao(c, o));
        return r;
    }

    /**
     * How the order stands: Id is how the restaurant calls the customer (seed "TipoNotificacao",
     * 1 push by default), StatusDelivery the step reached (1 sent, 2 received, 3 preparing, 4 ready
     * or out for delivery, 5 picked up or delivered), with the time of each step reached.
     */
    private static Map<String, Object> notificacao(Call c, Store.Order o) {
        boolean entrega = o.modalidadeRetirada >= 3;
        String[] etapas = entrega
                ? new String[] {"Pedido enviado à loja", "Pedido recebido pela loja", "Em preparo", "Saiu para entrega", "Entregue"}
                : new String[] {"Aguardando pagamento", "Pedido recebido", "Em preparo", "Pronto para retirar", "Retirado"};
        String[] avisos = {"Avisaremos pelo celular quando o pedido ficar pronto.", "Acompanhe o seu número no painel.",
                "Você será chamado no balcão.", "Avisaremos quando o pedido ficar pronto."};
        int tipo = (int) Math.max(1, num(c.store.estabelecimento(o.estabelecimentoId), "TipoNotificacao"));
        long preparo = c.store.config().get("TempoPreparoSegundos").getAsLong() * 1000;
        long base = o.pagoEm != null ? o.pagoEm.getTime() : o.criado.getTime();
        long[] quando = {o.criado.getTime(), base, base, base + preparo, base + preparo + c.store.config().get("TempoEntregaSegundos").getAsLong() * 1000};
        int atual = o.pagoEm == null ? 1 : o.status.equals(Store.EM_PREPARO) ? 3 : o.status.equals(Store.PRONTO) ? 4 : 5;
        List<Map<String, Object>> lista = new ArrayList<>();
        for (int i = 0; i < etapas.length; i++) {
            Map<String, Object> etapa = new LinkedHashMap<>();
            etapa.put("Status", etapas[i]);
            etapa.put("Horario", i < atual ? data(new Date(quando[i]), "HH:mm") : "");
            etapa.put("Ativo", i < atual);
            lista.add(etapa);
        }
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("Id", tipo);
        n.put("Titulo", etapas[atual - 1]);
        n.put("Texto", entrega ? str(c.store.estabelecimento(o.estabelecimentoId), "EstimativaEntrega") : avisos[tipo - 1]);
        n.put("PrevisaoEntregaTexto", (entrega ? "Previsão de entrega: " : "Previsão: ") + data(new Date(quando[entrega ? 4 : 3]), "HH:mm"));
        n.put("StatusDelivery", atual);
        n.put("ListaStatusDelivery", lista);
        n.put("LinkAcompanhamentoPedido", "");
        n.put("AcompanhamentoPedidoDisponivel", false);
        return n;
    }

    /** The PIX charge: its copy-and-paste code (BR Code), the payer's link and the amounts. */
    @SuppressWarnings("unchecked")
    private Object pix(Call c, Store.Order o) {
        if (o.tipoPagamento != 19) return fail("Este pedido não é pago por PIX.");
        double valor = Math.round((o.total - o.usoCarteira) * 100) / 100.0;
        JsonObject e = c.store.estabelecimento(o.estabelecimentoId);
        String chave = c.store.config().getAsJsonObject("Pix").get("Chave").getAsString();
        String codigo = campo("00", "01") + campo("26", campo("00", "br.gov.bcb.pix") + campo("01", chave))
                + campo("52", "0000") + campo("53", "986") + campo("54", String.format(Locale.ROOT, "%.2f", valor)) + campo("58", "BR")
                + campo("59", e.get("Nome").getAsString()) + campo("60", e.getAsJsonObject("Localizacao").get("Cidade").getAsString())
                + campo("62", campo("05", "PED" + o.comandaId)) + "6304";
        int crc = 0xFFFF;
        for (byte b : codigo.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        List<Map<String, Object>> itens = new ArrayList<>();
        for (Object x : (List<?>) o.recibo.get("PedidoItems")) {
            Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) x);
            List<Map<String, Object>> acompanhamentos = new ArrayList<>();
            for (Object y : (List<?>) item.get("Acompanhamentos")) {
                Map<?, ?> a = (Map<?, ?>) y;
                Map<String, Object> acompanhamento = new LinkedHashMap<>();
                acompanhamento.put("Codigo", a.get("codigo"));
                acompanhamento.put("NomeItem", a.get("nome"));
                acompanhamento.put("ValorItem", a.get("preco"));
                acompanhamentos.add(acompanhamento);
            }
            item.put("Acompanhamentos", acompanhamentos);
            itens.add(item);
        }
        Map<String, Object> reply = ok();
        reply.put("QRCode", codigo + String.format("%04X", crc & 0xFFFF));
        reply.put("QRCodeUrl", c.link("pix/" + o.comandaId));
        reply.put("TempoLimite", c.store.config().get("TempoLimitePix").getAsInt());
        reply.put("ValorAPagar", valor);
        reply.put("ValorDesconto", o.recibo.get("ValorDesconto"));
        reply.put("ModalidadeRetiradaValor", o.recibo.get("ModalidadeRetiradaValor"));
        reply.put("DescontoValorModalidadeRetirada", o.recibo.get("DescontoValorModalidadeRetirada"));
        reply.put("ValorTaxaServico", 0.0);
        reply.put("PedidoItems", itens);
        return reply;
    }

    /** The user's orders, newest first, older than ultimoRegistro (0: from the newest), in progress and finished. */
    private Object historico(Call c) throws Call.Failure {
        Store.User user = c.user();
        long ultimo = Long.parseLong(c.query("ultimoRegistro"));
        int quantidade = Integer.parseInt(c.query("quantidade"));
        List<Map<String, Object>> andamento = new ArrayList<>(), finalizados = new ArrayList<>();
        List<Store.Order> lista = c.store.ordersOf(user);
        for (int i = lista.size() - 1; i >= 0 && andamento.size() + finalizados.size() < quantidade; i--) {
            Store.Order o = lista.get(i);
            if (o.recibo == null || (ultimo > 0 && o.comandaId >= ultimo)) continue;
            Map<String, Object> recibo = recibo(c, o);
            ((boolean) recibo.get("EmAndamento") ? andamento : finalizados).add(recibo);
        }
        List<Map<String, Object>> grupos = new ArrayList<>();
        if (!andamento.isEmpty()) grupos.add(grupo(1, "Em andamento", andamento));
        if (!finalizados.isEmpty()) grupos.add(grupo(2, "Finalizados", finalizados));
        Map<String, Object> reply = ok();
        reply.put("MeusPedidos", grupos);
        return reply;
    }

    private static Map<String, Object> grupo(int situacao, String nome, List<Map<String, Object>> pedidos) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("Pedidos", pedidos);
        g.put("SituacaoEnum", situacao);
        g.put("Situacao", nome);
        return g;
    }

    private static String campo(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    private static String data(Date d, String formato) {
        return new SimpleDateFormat(formato).format(d);
    }
}
