/*
 * Part of the stand-in server (see StubServer): its state, in memory. The seed file holds what the
 * business side enters (restaurants, menus, cities, banners, highlights, coupons, policies, app
 * configuration); users, sessions, orders and the rest are made from the requests.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class Store {

    public static final class User {
        public long id;
        public String nome, sobrenome, email, senha, cpf, dataNascimento, telefone, fotoId;
        public String googleId, facebookId;
        /** 1 email, 2 Facebook, 3 Google. */
        public int tipoLogin = 1;
        /** 2 until the phone is confirmed, then 1. */
        public int statusCadastro = 2;
        /** Answered policies: TipoId -> accepted. */
        public final Map<Integer, Boolean> politicas = new HashMap<>();
        /** The OneSignal player id (Usuarios/OneSignalPlayer). */
        public String playerId;
        /** The phone verification code sent last (null once confirmed) and the phone it verifies. */
        public String codigoVerificacao, telefoneVerificacao;
        /** The photo sent to Avatar/Post. */
        public byte[] avatar;
        /** Promotions (ProdutosPromocionais) the user selected. */
        public final Set<Integer> promocoes = new HashSet<>();
        /** Delivery addresses and saved cards, in the app's JSON form. */
        public final List<JsonObject> enderecos = new ArrayList<>(), cartoes = new ArrayList<>();
        /** Registered coupons: CupomId -> when. */
        public final Map<Integer, Date> cupons = new LinkedHashMap<>();
        /** The in-venue delivery spot given at each restaurant (its LocalEntrega fields with Valor). */
        public final Map<Integer, JsonArray> locaisEntrega = new HashMap<>();
    }

    public static final class Order {
        public long comandaId;
        public long userId;
        public int estabelecimentoId;
        public int numeroChamada;
        public int modalidadeRetirada;
        public int tipoPagamento;
        public String status = EM_PREPARO;
        public boolean pago;
        public Date criado = new Date();
        public Integer nota;
        public String comentario;
        public boolean avaliacaoRecusada;
        /** The receipt fields fixed when the order is placed (PedidoResponse JSON names). */
        public Map<String, Object> recibo;
        /** StatusPagamento: 1 denied, 2 pending, 3 approved. */
        public int statusPagamento, cupomId;
        public double total, usoCarteira;
        /** Loyalty points its prize lines spent (Cartelas.saldo). */
        public double pontosGastos;
        /** When the payment was approved: the preparation clock starts there. */
        public Date pagoEm;
        /** An anti-fraud notice waits for the user's confirmation; its own id. */
        public boolean aviso;
        public int avisoId;
    }

    public static final String AGUARDANDO_PAGAMENTO = "AGUARDANDO_PAGAMENTO", EM_PREPARO = "EM_PREPARO",
            PRONTO = "PRONTO", ENTREGUE = "ENTREGUE", CANCELADO = "CANCELADO";

    public final JsonObject seed;
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final List<JsonObject> acessos = new ArrayList<>();
    /** Messages to the business (FaleConosco). */
    public final List<JsonObject> contatos = new ArrayList<>();
    /** Bank transfer receipts, by ComandaId. */
    public final Map<Long, byte[]> comprovantes = new HashMap<>();
    /** The torromex SDK's devices by Install-Id ("" for none): every field they sent, merged. */
    public final Map<String, JsonObject> torromexDevices = new HashMap<>();
    /** Errors the app reports (Erro/Post). */
    public final List<JsonObject> erros = new ArrayList<>();
    /** Cards tokenised at the Mundipagg stand-in, by card id. */
    public final Map<String, JsonObject> cartoesMundipagg = new HashMap<>();
    private long nextId = 1;
    private final Map<String, User> sessions = new HashMap<>();
    private long nextUserId = 1;
    private long nextComandaId = 1001;

    public Store(JsonObject seed) {
        this.seed = seed;
    }

    /** Reads the seed from -Dvoceqpad.stub.seed, by default stubs/server/seed.json (run from the repository root). */
    public static Store load() throws IOException {
        Path file = Paths.get(System.getProperty("voceqpad.stub.seed", "stubs/server/seed.json"));
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    public JsonObject config() {
        return seed.getAsJsonObject("Configuracao");
    }

    public JsonArray list(String name) {
        JsonArray list = seed.getAsJsonArray(name);
        return list != null ? list : new JsonArray();
    }

    public JsonObject estabelecimento(int id) {
        for (JsonElement e : list("Estabelecimentos")) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    public User newUser() {
        User user = new User();
        user.id = nextUserId++;
        users.put(user.id, user);
        return user;
    }

    public User findUser(Predicate<User> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    /** Opens a session for user and returns its token. */
    public String newSession(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    public User session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public Order newOrder(User user, int estabelecimentoId) {
        Order order = new Order();
        order.comandaId = nextComandaId++;
        order.userId = user.id;
        order.estabelecimentoId = estabelecimentoId;
        order.numeroChamada = 1 + (int) orders.values().stream().filter(o -> o.estabelecimentoId == estabelecimentoId).count();
        orders.put(order.comandaId, order);
        return order;
    }

    public List<Order> ordersOf(User user) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId == user.id) list.add(o);
        return list;
    }

    /** A new id for an address, a card or another record made from a request. */
    public long nextId() {
        return nextId++;
    }

    /**
     * Moves the orders on by the time elapsed: an unpaid PIX order past TempoLimitePix is cancelled;
     * a paid one is ready after TempoPreparoSegundos and, when delivered (modality 3 or 4), delivered
     * TempoEntregaSegundos later (pickup orders wait for Pedidos/RetirarPedido).
     */
    public void avancar() {
        long agora = System.currentTimeMillis();
        long preparo = config().get("TempoPreparoSegundos").getAsLong() * 1000;
        for (Order o : orders.values()) {
            if (o.status.equals(AGUARDANDO_PAGAMENTO) && o.tipoPagamento == 19
                    && agora - o.criado.getTime() > config().get("TempoLimitePix").getAsLong() * 1000) {
                o.status = CANCELADO;
                o.statusPagamento = 1;
            }
            if (o.pagoEm == null) continue;
            long passou = agora - o.pagoEm.getTime();
            if (o.status.equals(EM_PREPARO) && passou >= preparo) o.status = PRONTO;
            if (o.status.equals(PRONTO) && o.modalidadeRetirada >= 3
                    && passou >= preparo + config().get("TempoEntregaSegundos").getAsLong() * 1000) {
                o.status = ENTREGUE;
            }
        }
    }
}
