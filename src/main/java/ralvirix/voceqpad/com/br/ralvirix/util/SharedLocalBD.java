/*
 * Keeps the app's session, cart, address and configuration state in Android SharedPreferences,
 * through static helpers that each open a named preference file and read or write keys in it.
 * Objects and lists are stored as Gson JSON strings and rebuilt on read, so a missing key (read
 * with an empty-string default) or a stored JSON "null" comes back as null rather than an empty
 * object or list. The cart under key "Pedido" and the address list under "Enderecos" are
 * read-modify-write: each call loads the whole list, changes it in memory and writes all of it
 * back, matching entries by product id or by address id. getTotalCarrinho builds on
 * retornarPedidos, and removerEndereco reads the pending-upload flag from a separate file to
 * decide whether to renumber ids. Writes use either apply (asynchronous disk write) or commit
 * (synchronous), and both make the new value visible to the next read in the same process.
 */
package ralvirix.voceqpad.com.br.ralvirix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesUsuarioItem;
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco;
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento;
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest;
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse;
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel;
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel;
import ralvirix.voceqpad.com.br.ralvirix.notification.model.NotificationResponse;
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel;
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.TipoCalculoCustomizacaoEnum;

import static android.content.Context.MODE_PRIVATE;

public class SharedLocalBD {

    /**
     * The first four constants name preference files, not keys: USER_PREF holds the session,
     * deep-link ids, flags and the cart, USER_END holds the addresses, PAGAMENTO_ENTREGA holds
     * payment options and CONFIG_APP holds app switches.
     */
    private static final String PREFERENCIAS_USUARIO = "USER_PREF";
    private static final String PREFERENCIAS_ENDERECO = "USER_END";
    private static final String PREFERENCIAS_PAGAMENTO_ENTREGA = "PAGAMENTO_ENTREGA";
    private static final String PREFERENCIAS_APP = "CONFIG_APP";
    /**
     * From here the constants are key names inside those files; each file is its own namespace, so
     * a key only needs to be unique within the file it is used with.
     */
    private static final String PARAM_ID_USER = "USER_ID";
    private static final String PARAM_ID_USER_ONESIGNAL = "PARAM_ID_USER_ONESIGNAL";
    private static final String PARAM_ID_USER_MUNDI_PAGG = "ID_MUNDI_PAGG";
    private static final String PARAM_TOKEN = "TOKEN";
    /**
     * These two constants serve as both the file name and the key inside that file, so each of
     * these flags lives alone in its own preference file.
     */
    private static final String PREF_RATE = "PREF_RATE";
    private static final String PREF_ASK_PERMISSION = "PREF_ASK_PERMISSION";
    private static final String PARAM_ID_PROD_DEEP_LINK = "PRODUTO_DEEP_LINK_ID";
    private static final String PARAM_ID_ESTAB_DEEP_LINK = "ESTAB_DEEP_LINK_ID";
    private static final String PARAM_USER = "USER";
    private static final String PARAM_USER_CADASTRO = "USER_CADASTRO";
    /**
     * END_LOCAL is a further file name, used for the pending-address flag and the delivery flag
     * rather than for addresses themselves.
     */
    private static final String ENDERECOS_DBLOCAL = "END_LOCAL";
    private static final String VERSION_CODE = "PREF_VERSION_CODE";
    private static final String PARAM_LOG_PRIMEIRO_ACESSO = "LOG_PRIMEIRO_ACESSO";
    private static final String PARAM_LOG_PRIMEIRA_COMPRA = "LOG_PRIMEIRA_COMPRA";
    private static final String PARAM_LOG_SEGUNDA_COMPRA = "LOG_SEGUNDA_ACESSO";
    private static final String PARAM_COMPROVANTE = "COMPROVANTE";

    //PEGA O ID DO USUARIO DA SESSÃO
    public static Long getIdUsuario(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // The default of 0 doubles as "no user in session", because setIdUsuario(null) removes the
        // key and the next read falls back to 0.
        return preferences.getLong(PARAM_ID_USER, 0);
    }

    //SETA O ID DO USUARIO AO SALVAR A SESSÃO
    public static void setIdUsuario(Context context, Long idUser) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Null removes the key instead of storing a value, so callers clear the session id by
        // passing null.
        if (idUser == null)
            editor.remove(PARAM_ID_USER);
        else
            editor.putLong(PARAM_ID_USER, idUser);

        editor.apply();
    }

    //PEGA O ID DO PRODUTO DO DEEP LINK
    public static int getIdProdutoDeepLink(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Returns 0 when no deep-link product is pending, the same value the setter treats as
        // "remove".
        return preferences.getInt(PARAM_ID_PROD_DEEP_LINK, 0);
    }

    //SETA O ID DO PRODUTO DO DEEP LINK, 0 REMOVE
    public static void setIdProdutoDeepLink(Context context, int idProduto) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Zero is the clear signal: storing 0 would read back the same as an absent key, so the
        // key is removed instead and getIdProdutoDeepLink returns its 0 default.
        if (idProduto == 0)
            editor.remove(PARAM_ID_PROD_DEEP_LINK);
        else
            editor.putInt(PARAM_ID_PROD_DEEP_LINK, idProduto);
        editor.apply();
    }

    public static boolean getLogPrimeiroAcesso(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Defaults to false until setLogPrimeiroAcesso has run once on this install.
        return preferences.getBoolean(PARAM_LOG_PRIMEIRO_ACESSO, false);
    }

    public static void setLogPrimeiroAcesso(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The flag is one-way: this setter only ever writes true and no method here clears it, so
        // it stays set until the preference file is wiped.
        editor.putBoolean(PARAM_LOG_PRIMEIRO_ACESSO, true);
        editor.apply();
    }

    public static boolean getLogPrimeiraCompra(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Same one-way pattern as the first-access flag: false until setLogPrimeiraCompra records
        // it.
        return preferences.getBoolean(PARAM_LOG_PRIMEIRA_COMPRA, false);
    }

    public static void setLogPrimeiraCompra(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PARAM_LOG_PRIMEIRA_COMPRA, true);
        editor.apply();
    }

    public static boolean getLogSegundaCompra(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Reads the key named by PARAM_LOG_SEGUNDA_COMPRA, whose stored string differs from the
        // other log keys, so any rename must keep this setter and getter on the same constant.
        return preferences.getBoolean(PARAM_LOG_SEGUNDA_COMPRA, false);
    }

    public static void setLogSegundaCompra(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only true is ever written here, so once set this flag cannot go back to false through
        // this class.
        editor.putBoolean(PARAM_LOG_SEGUNDA_COMPRA, true);
        editor.apply();
    }

    //PEGA O ID DO Estabelecimento DO DEEP LINK
    public static int getIdEstabelecimentoDeepLink(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // A value of 0 means no deep-link target is stored, matching the removal rule in
        // setIdEstabelecimentoDeepLink.
        return preferences.getInt(PARAM_ID_ESTAB_DEEP_LINK, 0);
    }

    public static void setEstabelecimento(Context context, Estabelecimento estabelecimento) {
        SharedPreferences userPref = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();

        // A non-null value is serialized whole to JSON; null removes the key so getEstabelecimento
        // returns null afterwards.
        if (estabelecimento != null) {
            Gson gson = new Gson();
            String json = gson.toJson(estabelecimento);
            editor.putString("ESTABELECIMENTO", json);
        } else
            editor.remove("ESTABELECIMENTO");

        // commit writes to disk synchronously before returning, unlike the apply used by most
        // other setters here.
        editor.commit();
    }

    public static Estabelecimento getEstabelecimento(Context context) {
        SharedPreferences estabPref = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // An absent key yields "", which is checked before parsing so the method returns null
        // rather than handing an empty string to Gson.
        String prefString = estabPref.getString("ESTABELECIMENTO", "");
        if (!prefString.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(prefString, Estabelecimento.class);
        } else
            return null;
    }

    //SETA O ID DO Estabelecimento DO DEEP LINK, 0 REMOVE
    public static void setIdEstabelecimentoDeepLink(Context context, int idEstabelecimento) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Like the product deep link, 0 means "clear" and removes the key.
        if (idEstabelecimento == 0)
            editor.remove(PARAM_ID_ESTAB_DEEP_LINK);
        else
            editor.putInt(PARAM_ID_ESTAB_DEEP_LINK, idEstabelecimento);
        editor.apply();
    }

    public static void setVersionCode(Context context, int versionCode) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Overwrites unconditionally; there is no removal path, so the last stored version code
        // persists.
        editor.putInt(VERSION_CODE, versionCode);
        editor.apply();
    }

    public static int getVersionCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Returns 0 when no version code has been stored yet, which lets callers tell a first run
        // from any real stored code above 0.
        return preferences.getInt(VERSION_CODE, 0);
    }

    //SETA O ID DO ONESIGNAL
    public static void setIdOneSignalUsuario(Context context, String idUser) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Passing null removes the stored id; reads then fall back to the empty-string default.
        if (idUser == null)
            editor.remove(PARAM_ID_USER_ONESIGNAL);
        else
            editor.putString(PARAM_ID_USER_ONESIGNAL, idUser);

        editor.apply();
    }

    //PEGA O ID DO ONESIGNAL
    public static String getIdOneSignalUsuario(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // The default here is "", so callers see an empty string rather than null when no id has
        // been stored.
        return preferences.getString(PARAM_ID_USER_ONESIGNAL, "");
    }

    //SETA O USUARIO  AO SALVAR A SESSÃO
    public static void setUsuario(Context context, CadastroUsuarioRequest usuario) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The whole request object is stored as one JSON string under PARAM_USER; null deletes it.
        if (usuario == null)
            editor.remove(PARAM_USER);
        else {
            Gson gson = new Gson();
            String userJson = gson.toJson(usuario);
            editor.putString(PARAM_USER, userJson);
        }
        editor.apply();
    }

    //SETA O ID DO USUARIO NO MUNDIPAGG
    public static void setIdUsuarioMundiPagg(Context context, String idMundiPagg) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Null clears the key; the getter below then returns null, because its default is null
        // rather than the "" used by the other string getters.
        if (idMundiPagg == null)
            editor.remove(PARAM_ID_USER_MUNDI_PAGG);
        else
            editor.putString(PARAM_ID_USER_MUNDI_PAGG, idMundiPagg);
        editor.commit();
    }

    public static String getIdUsuarioMundiPagg(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Unlike getToken and the other id getter, the absent case here is null, so callers must
        // null-check instead of testing for an empty string.
        return preferences.getString(PARAM_ID_USER_MUNDI_PAGG, null);
    }

    //pega uma sessão do usuário
    public static CadastroUsuarioRequest getUsuario(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // The empty-string default marks "no session"; only a non-empty string is passed to Gson,
        // so the method returns null when no user was stored.
        String userJsonString = preferences.getString(PARAM_USER, "");
        if (!userJsonString.isEmpty()) {
            Gson gson = new Gson();
            CadastroUsuarioRequest responseModel = gson.fromJson(userJsonString, CadastroUsuarioRequest.class);
            return responseModel;
        } else {
            return null;
        }
    }

    /*
     * Tag para verificar se o app já foi avaliado ou não.
     * Parametros
     *
     * @param context - Contexto da aplicação
     * @param rate - Valor se foi ou não avaliado
     */
    public static void setRateShared(Context context, boolean rate) {
        // Stored in its own PREF_RATE file, so clearing USER_PREF leaves this flag in place.
        SharedPreferences preferences = context.getSharedPreferences(PREF_RATE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_RATE, rate);
        editor.apply();
    }

    public static Boolean getRateShared(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_RATE, MODE_PRIVATE);
        // Defaults to false, meaning "not yet rated" until setRateShared(true) is called.
        return preferences.getBoolean(PREF_RATE, false);
    }

    public static void setAskPermission(Context context, boolean askPermission) {
        // Kept in a dedicated file, separate from the session data, under a key of the same name.
        SharedPreferences preferences = context.getSharedPreferences(PREF_ASK_PERMISSION, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_ASK_PERMISSION, askPermission);
        editor.apply();
    }

    public static Boolean getAskPermission(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_ASK_PERMISSION, MODE_PRIVATE);
        // Defaults to true, so permission is asked on first use until something stores false.
        return preferences.getBoolean(PREF_ASK_PERMISSION, true);
    }

    //SETA O USUARIO  AO CADASTROs
    public static void setUsuarioCadastro(Context context, CadastroUsuarioResponse usuario) {
        // Uses a different key from setUsuario, so the registration response and the session
        // request are stored side by side and neither overwrites the other.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (usuario == null)
            editor.remove(PARAM_USER_CADASTRO);
        else {
            Gson gson = new Gson();
            String userJson = gson.toJson(usuario);
            editor.putString(PARAM_USER_CADASTRO, userJson);
        }
        editor.apply();
    }

    //pega uma sessão do usuário
    public static CadastroUsuarioResponse getUsuarioCadastro(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Mirrors getUsuario: the absent key reads as "" and the method returns null without
        // calling Gson.
        String userJsonString = preferences.getString(PARAM_USER_CADASTRO, "");
        if (!userJsonString.isEmpty()) {
            Gson gson = new Gson();
            CadastroUsuarioResponse responseModel = gson.fromJson(userJsonString, CadastroUsuarioResponse.class);
            return responseModel;
        } else {
            return null;
        }
    }

    //pega o TOKEN
    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Returns "" when no token is stored or after setToken(null) has removed it.
        return preferences.getString(PARAM_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Null removes the token; any other value, including "", is stored as given.
        if (token == null)
            editor.remove(PARAM_TOKEN);
        else
            editor.putString(PARAM_TOKEN, token);
        // Written with commit, so the token is on disk before this method returns.
        editor.commit();
    }

    public static void setComprovante(Context context, NotificationResponse notificationResponse) {
        SharedPreferences userPref = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        // The notification is stored as JSON when present; null removes the key, after which
        // getComprovante returns null.
        if (notificationResponse != null)
            editor.putString(PARAM_COMPROVANTE, new Gson().toJson(notificationResponse));
        else
            editor.remove(PARAM_COMPROVANTE);

        editor.commit();
    }

    public static NotificationResponse getComprovante(Context context) {
        SharedPreferences userPref = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        // Reads with an empty default and parses only a non-empty string, returning null when
        // nothing is stored.
        String prefString = userPref.getString(PARAM_COMPROVANTE, "");
        if (!prefString.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(prefString, NotificationResponse.class);
        } else
            return null;
    }

    /*
        INICIO DA PARTE DE PEDIDO
     */

    public static void adicionarPedidoItem(Context context, PedidoItemViewModel p) {

        // The cart is kept as one JSON array under the key "Pedido" in USER_PREF, next to the
        // session data.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String jsonPedidos = preferences.getString("Pedido", "");

        Gson gson = new GsonBuilder().create();
        Type Tipo = new TypeToken<List<PedidoItemViewModel>>() {
        }.getType();

        // Gson turns the empty default into null, which the next check replaces with a new list so
        // the first item can be added.
        ArrayList<PedidoItemViewModel> listaPedidos = gson.fromJson(jsonPedidos, Tipo);

        if (listaPedidos == null) {
            listaPedidos = new ArrayList<>();
        }

        // The item is appended without checking for an existing entry with the same product id, so
        // adding the same product twice leaves two entries.
        listaPedidos.add(p);
        String responseString = gson.toJson(listaPedidos);

        editor.putString("Pedido", responseString);
        editor.apply();
    }

    public static void adicionarListaPedidoItem(Context context, ArrayList<PedidoItemViewModel> listInput) {

        //Antes de Adionar limpa lista
        excluirPedido(context);

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = new GsonBuilder().create();
        // The incoming list replaces the cart whole; a null list is written as JSON "null", which
        // retornarPedidos then reads back as null.
        String responseString = gson.toJson(listInput);

        editor.putString("Pedido", responseString);
        editor.apply();
    }

    public static void removerPedidoItem(Context context, PedidoItemViewModel p) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String jsonpedidos = preferences.getString("Pedido", "");
        Gson gson = new GsonBuilder().create();
        Type TipoLista = new TypeToken<List<PedidoItemViewModel>>() {
        }.getType();
        // This expects a stored cart: the loop below reads the parsed list's size directly.
        ArrayList<PedidoItemViewModel> listaPedidoItem = gson.fromJson(jsonpedidos, TipoLista);
        int result = -1;
        // The loop does not break, so result ends on the last entry whose product id matches; with
        // two entries for one product, only the later one is removed.
        for (int i = 0; i < listaPedidoItem.size(); i++) {
            PedidoItemViewModel pedidoItemSalvo = listaPedidoItem.get(i);
            if (pedidoItemSalvo.getProdutoId().equals(p.getProdutoId())) {
                result = i;
            }
        }
        // When no entry matches, nothing is written and the stored cart stays as it was.
        if (result >= 0) {
            listaPedidoItem.remove(result);
            String responseString = new GsonBuilder().create().toJson(listaPedidoItem);
            editor.putString("Pedido", responseString);
            // Saved with commit, so the shortened cart is on disk before returning.
            editor.commit();

        }
    }

    public static void atualizarPedidoItem(Context context, PedidoItemViewModel p) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String jsonpedidos = preferences.getString("Pedido", "");

        Gson gson = new GsonBuilder().create();
        Type TipoLista = new TypeToken<List<PedidoItemViewModel>>() {
        }.getType();

        ArrayList<PedidoItemViewModel> listaPedidoItem = gson.fromJson(jsonpedidos, TipoLista);

        // Every entry whose product id matches is replaced by p, and the list is rewritten and
        // committed once per match; with no match nothing is saved.
        for (int i = 0; i < listaPedidoItem.size(); i++) {
            PedidoItemViewModel pedidoItemSalvo = listaPedidoItem.get(i);

            if (pedidoItemSalvo.getProdutoId().equals(p.getProdutoId())) {
                listaPedidoItem.set(i, p);

                String responseString = new GsonBuilder().create().toJson(listaPedidoItem);
                editor.putString("Pedido", responseString);
                editor.commit();
            }
        }
    }

    public static void excluirPedido(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removing the key, rather than storing an empty array, makes retornarPedidos return null
        // afterwards.
        editor.remove("Pedido");
        editor.apply();
    }

    public static ArrayList<PedidoItemViewModel> retornarPedidos(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_USUARIO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String jsonPedidos = preferences.getString("Pedido", "");

        Gson gson = new GsonBuilder().create();
        Type Tipo = new TypeToken<List<PedidoItemViewModel>>() {
        }.getType();

        // Returns null when the cart was never saved or has been cleared, so callers must handle
        // null; getTotalCarrinho does.
        ArrayList<PedidoItemViewModel> listaPedidos = gson.fromJson(jsonPedidos, Tipo);
        return listaPedidos;
    }

    public static Double getTotalCarrinho(Context context) {
        ArrayList<PedidoItemViewModel> pedidos = retornarPedidos(context);
        Double totalCarrinho = 0.0;
        // An absent cart totals 0.0 rather than failing.
        if (pedidos == null)
            return 0.0;

        for (PedidoItemViewModel pedido : pedidos) {
            // Each order line is priced per unit first, by adding its add-ons to the base price,
            // and then multiplied by its quantity.
            int qtd = pedido.getQuantidade();
            Double preco = pedido.getPreco();
            Double precoAcompanhamento = 0.0; // Calculo MEDIA
            Double precoAcompanhamentoMaiorQue = 0.0;
            Integer qtdAcompanhamentoMedia = 0;

            if (pedido.getAcompanhamentos() != null) {
                // Add-ons fall into three groups by calculation type: MEDIA prices are summed and
                // counted for an average, MAIOR keeps only the highest price, and any other type
                // is added to the unit price directly.
                for (AcompanhamentoItemViewModel acomp : pedido.getAcompanhamentos()) {
                    // Calculo da média
                    if (acomp.getTipoCalculoCustomizacao().intValue() == TipoCalculoCustomizacaoEnum.MEDIA.getValue()) {
                        precoAcompanhamento += acomp.getPreco();
                        qtdAcompanhamentoMedia += 1;
                    }
                    // Calculo pelo maior preço
                    else if (acomp.getTipoCalculoCustomizacao().intValue() == TipoCalculoCustomizacaoEnum.MAIOR.getValue()) {
                        // Since the running maximum starts at 0.0, MAIOR add-ons priced at zero or
                        // below never change it and add nothing.
                        if (acomp.getPreco() > precoAcompanhamentoMaiorQue)
                            precoAcompanhamentoMaiorQue = acomp.getPreco();
                    } else {
                        preco += acomp.getPreco();
                    }
                }
            }

            // The MEDIA sum is divided by the number of MEDIA entries; the order line holds one
            // entry per unit, so an add-on taken twice counts twice.
            if (precoAcompanhamento > 0.0)
                preco += precoAcompanhamento / qtdAcompanhamentoMedia;

            // Example continued: MAIOR add-ons of 3.0 and 7.0 add 7.0, and one other-type add-on
            // of 2.0 added earlier makes the unit price 15.0 + 2.0 + 7.0 = 24.0.
            if (precoAcompanhamentoMaiorQue > 0.0)
                preco += precoAcompanhamentoMaiorQue;


            // With quantity 2 the line adds 24.0 × 2 = 48.0 to the running total.
            totalCarrinho = totalCarrinho + (preco * qtd);
        }

        return totalCarrinho;
    }
    /*
        FIM DA PARTE DE PEDIDOS
     */


    /*
        INICIO DA PARTE DE ENDERECOS
     */
    public static int getUltimoIdLocal(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Addresses are stored as one JSON array under "Enderecos" in the USER_END file.
        String jsonEnderecos = preferences.getString("Enderecos", "");

        Gson gson = new GsonBuilder().create();
        Type Tipo = new TypeToken<List<EnderecoViewModel>>() {
        }.getType();

        ArrayList<EnderecoViewModel> listaEnderecos = gson.fromJson(jsonEnderecos, Tipo);

        // Returns the id of the last entry in the list, which adicionarEndereco always makes the
        // newest; an absent, cleared or empty list gives 0.
        if (listaEnderecos != null && listaEnderecos.size() > 0)
            return listaEnderecos.get(listaEnderecos.size() - 1).getEnderecoId();

        return 0;

    }

    public static void adicionarEndereco(Context context, EnderecoViewModel e) {

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String jsonEnderecos = preferences.getString("Enderecos", "");

        Gson gson = new GsonBuilder().create();
        Type Tipo = new TypeToken<List<EnderecoViewModel>>() {
        }.getType();

        // An absent key parses to null, which gives the new address index 1; otherwise the index
        // is the current size plus one, so with two saved addresses the new one gets id 3.
        ArrayList<EnderecoViewModel> listaEnderecos = gson.fromJson(jsonEnderecos, Tipo);
        int index = 1;

        if (listaEnderecos == null) {
            listaEnderecos = new ArrayList<>();
        } else {
            index = listaEnderecos.size() + 1;
        }

        // Every existing address is unselected before the new one is appended, so the new address
        // keeps whatever selection flag it arrived with.
        for (int i = 0; i < listaEnderecos.size(); i++) {
            EnderecoViewModel enderecoSelecionado = listaEnderecos.get(i);
            enderecoSelecionado.setSelecionado(false);
            listaEnderecos.set(i, enderecoSelecionado);
        }
        e.setEnderecoId(index);
        listaEnderecos.add(e);

        String responseString = gson.toJson(listaEnderecos);

        editor.putString("Enderecos", responseString);
        editor.apply();

    }

    public static void atualizarEnderecos(Context context, List<Endereco> endereco) {

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String jsonEnderecos = preferences.getString("Enderecos", "");


        // Builds a new list from the given server addresses, so whatever was stored under
        // "Enderecos" before is replaced whole.
        ArrayList<EnderecoViewModel> listaEnderecos = new ArrayList<>();
        for (Endereco e : endereco) {

            Double longitude = 0.0;
            // Coordinates arrive as strings; null becomes 0.0, and a non-numeric string makes
            // Double.parseDouble throw NumberFormatException before anything is written.
            if (e.getLongitude() != null)
                longitude = Double.parseDouble(e.getLongitude());
            Double latitude = 0.0;
            if (e.getLatitude() != null)
                latitude = Double.parseDouble(e.getLatitude());

            EnderecoViewModel ev = new EnderecoViewModel(e.getRua(), e.getNumero(), e.getCep(), e.getBairro(), e.getCidade(), e.getEstado(), e.getPais(), e.getComplemento(), e.getReferencia(), e.getTipoEndereco(), latitude, longitude, e.getIdEndereco(), e.getIdLocal());
            listaEnderecos.add(ev);
        }

        String responseString = new GsonBuilder().create().toJson(listaEnderecos);

        editor.putString("Enderecos", responseString);
        editor.apply();

    }

    public static void limparEnderecos(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Gson serializes a null object as the text "null", so the key stays present but every
        // reader here parses it back to a null list.
        String responseString = new GsonBuilder().create().toJson((Object) null);

        editor.putString("Enderecos", responseString);
        editor.apply();
    }

    public static ArrayList<EnderecoViewModel> retornaEnderecos(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String jsonEnderecos = preferences.getString("Enderecos", "");

        Gson gson = new GsonBuilder().create();
        Type TipoLista = new TypeToken<List<EnderecoViewModel>>() {
        }.getType();

        // Returns null when no list was stored or after limparEnderecos, so callers must expect
        // null as well as an empty list.
        ArrayList<EnderecoViewModel> listaEnderecoItem = gson.fromJson(jsonEnderecos, TipoLista);

        return listaEnderecoItem;
    }

    public static void removerEndereco(Context context, EnderecoViewModel e) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String jsonEndereco = preferences.getString("Enderecos", "");

        Gson gson = new GsonBuilder().create();
        Type TipoLista = new TypeToken<List<EnderecoViewModel>>() {
        }.getType();

        // Like the cart removal, this expects a stored list, and the loop keeps the last entry
        // whose id matches the given address.
        ArrayList<EnderecoViewModel> listaEnderecoItem = gson.fromJson(jsonEndereco, TipoLista);
        int result = -1;
        for (int i = 0; i < listaEnderecoItem.size(); i++) {
            EnderecoViewModel enderecoModel = listaEnderecoItem.get(i);
            if (enderecoModel.getEnderecoId().equals(e.getEnderecoId())) {
                result = i;
            }
        }
        if (result >= 0) {
            listaEnderecoItem.remove(result);
            // Enderecos locais sao renumerados sequencialmente
            if (SharedLocalBD.possuiEnderecosPendentesEnvio(context)) {
                for (int i = 0; i < listaEnderecoItem.size(); i++) {
                    EnderecoViewModel enderecoModelOld = listaEnderecoItem.get(i);
                    int newId = i + 1;
                    enderecoModelOld.setEnderecoId(newId);
                    listaEnderecoItem.set(i, enderecoModelOld);
                }
            }

            String responseString = new GsonBuilder().create().toJson(listaEnderecoItem);
            editor.putString("Enderecos", responseString);
            // Only the list is renumbered; the separately stored selected address keeps its old id
            // unless setEnderecoSelecionadoId updates it.
            editor.commit();

        }

    }

    //ALTERA O ENDERECO NA LISTA
    public static void alterarEndereco(Context context, EnderecoViewModel enderecoViewModel) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String jsonEndereco = preferences.getString("Enderecos", "");

        Gson gson = new GsonBuilder().create();
        Type TipoLista = new TypeToken<List<EnderecoViewModel>>() {
        }.getType();

        ArrayList<EnderecoViewModel> listaEnderecoItem = gson.fromJson(jsonEndereco, TipoLista);
        // Replaces only the first entry with a matching id and stops there.
        for (int i = 0; i < listaEnderecoItem.size(); i++) {
            EnderecoViewModel enderecoViewModelSaved = listaEnderecoItem.get(i);
            if (enderecoViewModelSaved.getEnderecoId().equals(enderecoViewModel.getEnderecoId())) {
                listaEnderecoItem.set(i, enderecoViewModel);
                break;
            }
        }

        // The list is rewritten and committed even when no id matched, leaving its content
        // unchanged in that case.
        String responseString = new GsonBuilder().create().toJson(listaEnderecoItem);
        editor.putString("Enderecos", responseString);
        editor.commit();
    }

    public static void setEnderecosDeslogado(Context context, Boolean hasEnderecoDeslogado) {
        SharedPreferences preferences = context.getSharedPreferences(ENDERECOS_DBLOCAL, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // This flag lives in END_LOCAL, and removerEndereco reads it to decide whether to renumber
        // address ids.
        editor.putBoolean("EnderecosDBLocal", hasEnderecoDeslogado);
        editor.apply();
    }

    public static Boolean possuiEnderecosPendentesEnvio(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(ENDERECOS_DBLOCAL, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Defaults to false, so ids are not renumbered until the flag has been set to true.
        return preferences.getBoolean("EnderecosDBLocal", false);
    }

    /*
        SETA O ENDERECO SELECIONADO
    */
    public static void setEnderecoSelecionado(Context context, EnderecoViewModel enderecoViewModel) {
        SharedPreferences userPref = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        // The selected address is stored as a separate JSON copy under "EnderecoSelecionado",
        // independent of the list; null removes it.
        if (enderecoViewModel != null) {
            Gson gson = new Gson();
            String json = gson.toJson(enderecoViewModel);
            editor.putString("EnderecoSelecionado", json);
        } else
            editor.remove("EnderecoSelecionado");

        editor.commit();
    }

    //RETORNAR SOMENTE O ENDERECO SELECIONADO
    public static EnderecoViewModel getEnderecoSelecionado(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String jsonEndereco = preferences.getString("EnderecoSelecionado", "");

        Gson gson = new GsonBuilder().create();
        Type TipoLista = new TypeToken<EnderecoViewModel>() {
        }.getType();
        // An empty string parses to null, so this returns null when no address is selected.
        return gson.fromJson(jsonEndereco, TipoLista);
    }

    //ATUALIZA O ID DO ENDERECO SELECIONADO
    public static void setEnderecoSelecionadoId(Context context, int id) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_ENDERECO, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The empty default parses to null when nothing is selected, as in getEnderecoSelecionado.
        String jsonEndereco = preferences.getString("EnderecoSelecionado", "");
        Gson gson = new GsonBuilder().create();
        Type TipoLista = new TypeToken<EnderecoViewModel>() {
        }.getType();

        EnderecoViewModel enderecoViewModel = gson.fromJson(jsonEndereco, TipoLista);

        // When no address is selected this does nothing; otherwise only the id of the stored copy
        // changes and the rest of its fields are kept.
        if (enderecoViewModel != null) {
            enderecoViewModel.setEnderecoId(id);
            Gson gson1 = new Gson();
            String json = gson1.toJson(enderecoViewModel);
            editor.putString("EnderecoSelecionado", json);
            editor.commit();
        }
    }

    public static void setDelivery(Context context, Boolean delivery) {
        SharedPreferences preferences = context.getSharedPreferences(ENDERECOS_DBLOCAL, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The delivery flag shares the END_LOCAL file with the pending-address flag, but under its
        // own key.
        editor.putBoolean("isDelivery", delivery);
        editor.apply();
    }

    public static Boolean isDelivery(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ENDERECOS_DBLOCAL, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Defaults to false when the flag was never set.
        return preferences.getBoolean("isDelivery", false);
    }

    // Metodo utilizado para adicionar uma lista de pagamentos para delivery
    public static void adicionarListaPagamentoEntrega(Context context, List<CartoesUsuarioItem> pagamentos) {
        //Antes de Adicionar limpa lista
        excluirListaPagamentoEntrega(context);
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_PAGAMENTO_ENTREGA, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new GsonBuilder().create();
        // A null list is stored as JSON "null", which the reader below turns back into null.
        String responseString = gson.toJson(pagamentos);

        editor.putString("Pagamento_Entrega", responseString);
        editor.apply();
    }

    // Metodo utilizado para exluir uma lista de pagamentos para delivery
    public static void excluirListaPagamentoEntrega(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_PAGAMENTO_ENTREGA, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removing the key makes retornarListaPagamentoEntrega return null rather than an empty
        // list.
        editor.remove("Pagamento_Entrega");
        editor.apply();
    }

    // Metodo utilizado para retornar a lista de pagamentos para delivery
    public static List<CartoesUsuarioItem> retornarListaPagamentoEntrega(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_PAGAMENTO_ENTREGA, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String jsonPedidos = preferences.getString("Pagamento_Entrega", "");
        Gson gson = new GsonBuilder().create();
        Type Tipo = new TypeToken<List<CartoesUsuarioItem>>() {
        }.getType();
        // Returns null when no list was stored or after it was cleared.
        return gson.fromJson(jsonPedidos, Tipo);
    }

    /*
        FIM DA PARTE DE ENDERECOS
    */

    //Adicionando informação de validação de whatsapp no aplicativo
    public static void adicionarConfiguracapWhatsApp(Context context, Boolean isValidacao) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_APP, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored in CONFIG_APP; the getter below defaults to false when nothing has been saved.
        editor.putBoolean("ValidarWhatsapp", isValidacao);
        editor.apply();
    }

    //Buscando informação de validação de whatsapp no aplicativo
    public static Boolean getConfiguracaoWhatsApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_APP, MODE_PRIVATE);
        return preferences.getBoolean("ValidarWhatsapp", false);
    }

    //Desativa o uso de cookies no aplicativo
    public static void removerCookies(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_APP, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only ever writes false; no method here sets the flag back to true.
        editor.putBoolean("USAR_COOKIES", false);
        editor.apply();
    }

    //Buscando informação se usa cookies
    public static Boolean getCookies(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCIAS_APP, MODE_PRIVATE);
        // Defaults to true, so cookies count as enabled until removerCookies has run.
        return preferences.getBoolean("USAR_COOKIES", true);
    }
}
