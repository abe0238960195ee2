/*
 * Registers or edits a delivery address and then decides where the user goes next. onCreate reads
 * the extras (the mode number, an optional showcase establishment, and an address to edit or
 * prefill), and preencherDados copies that address into the form. On tapping bt_proximo the form
 * is validated, geocoded into latitude and longitude, and then sent to the presenter when a user
 * is logged in, or saved through EnderecoLocalDB otherwise. Presenter callbacks (finishCadastro,
 * finishEdicao, showEnderecoValido, showListaEstabelecimentosDelivery) choose the next screen or
 * return a result. The methods share endereco, tipoEndereco, latitude, longitude, isEdicao and
 * tipoCadastro, and user must be loaded in onResume before the button is used.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.endereco

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Geocoder
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.thetechnocafe.gurleensethi.liteutils.ValidationError
import com.thetechnocafe.gurleensethi.liteutils.validator

import java.io.IOException

import kotlinx.android.synthetic.main.activity_cadastro_endereco.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ClusterItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstabelecimentoVitrine
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoEnderecoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos_delivery.EstabelecimentosDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ConstantsUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildLoading
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show
import ralvirix.voceqpad.com.br.ralvirix.views.CustomEditText

class CadastroEnderecoActivity : BaseActivity(), CadastroEnderecoContract.UserView {
    /**
     * Extra keys. EDICAO_ENDERECO both receives the address to edit and carries the saved address
     * back to the caller or on to the delivery list.
     */
    private val EDICAO_ENDERECO = "EdicaoEndereco"
    private val ESTABELECIMENTO_VIRINE = "EstabelecimentoVitrine"
    private val EDICAO = "IsEdicao"
    /**
     * Mode read from the "IsEdicao" extra as an Int, default 0. With 1, finishCadastro opens the
     * delivery list; with 2 or 4, realizarCadastro updates instead of creating.
     */
    private var tipoCadastro = 0

    /**
     * A non-null value sends the form to the server path in the bt_proximo handler; null means the
     * address is saved only locally.
     */
    private var user: CadastroUsuarioRequest? = null
    private var user_cadastro: CadastroUsuarioResponse? = null
    /**
     * Stays null until a type card is tapped or an address is loaded, and is passed as is into
     * Endereco and EnderecoViewModel.
     */
    private  var tipoEndereco:Int? = null
    /**
     * Written only by obterLocalizacao when geocoding succeeds; remain 0.0 before that.
     */
    private var latitude:Double = 0.0
    private var longitude:Double = 0.0
    /**
     * Chooses the title in preencherDados and update versus insert in salvarCadastro; set by the
     * edit extra or by finishEdicao.
     */
    private var isEdicao:Boolean = false
    private var endereco: Endereco?=null

    private lateinit var bottomSheetLoading: View
    /**
     * Lazy because bottomSheetLoading is assigned inside initViews; touching this before initViews
     * runs would hit an uninitialized lateinit.
     */
    private val bottomDialogLoading: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from<View>(bottomSheetLoading)
    }
    private var estabelecimentoVitrine:EstabelecimentoVitrine?=null

    private var enderecoLocalDB:EnderecoLocalDB? = null

    /**
     * Built on first use, with an ApiClient initialised with this activity.
     */
    private val presenter: CadastroEnderecoContract.UserActionsListener<CadastroEnderecoContract.UserView> by lazy {
        CadastroEnderecoPresenter(this, this,
                ApiClient().apply {
                    this.init(this@CadastroEnderecoActivity)
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cadastro_endereco)
        initViews()
        // initViews runs first because preencherDados writes into the views it configures.
        if(intent.hasExtra(EDICAO)){
            tipoCadastro = intent.getIntExtra(EDICAO,0)
        }
        if (intent.hasExtra(ESTABELECIMENTO_VIRINE)) {
            estabelecimentoVitrine = intent.getSerializableExtra(ESTABELECIMENTO_VIRINE) as EstabelecimentoVitrine?


        }
        // The edit extra takes precedence. "adicao_endereco" only prefills the form and leaves
        // isEdicao false, so the title reads "NOVO ENDEREÇO". isEdicao is set before
        // preencherDados because the title depends on it.
        if (intent.hasExtra(EDICAO_ENDERECO)) {
            endereco= intent.getSerializableExtra(EDICAO_ENDERECO) as Endereco?
            tipoEndereco= endereco?.tipoEndereco
            isEdicao = true
            preencherDados()
        }else if (intent.hasExtra("adicao_endereco")) {
            endereco= intent.getSerializableExtra("adicao_endereco") as Endereco?
            tipoEndereco= endereco?.tipoEndereco
            preencherDados()
        }


    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so a login made on another screen switches the save path
        // without recreating this activity.
        user = AutenticacaoHelper.obterUsuario(this)
    }

    private fun initViews(){
        setSupportActionBar(toolbar_cadastro)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Appends a 150-character limit to the existing filters instead of replacing them.
        edit_referencia.editText.filters = edit_referencia.editText.filters!! + InputFilter.LengthFilter(150)
        edit_complemento.editText.filters = edit_complemento.editText.filters!! + InputFilter.LengthFilter(150)
        bottomSheetLoading = findViewById(R.id.bottom_sheet_loading_restaurantes)
        setupBottomSheetLoading()
        hide(bottomDialogLoading)
        // CEP cannot be typed; its value comes only from the address passed in preencherDados.
        edit_cep.isEnabled = false
        edit_cep.isFocusableInTouchMode = false
        image_casa.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_favorito_home))
        image_favorito.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.path2092))
        image_trabalho.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.group89))
        // Only the home icon starts tinted grey; the other two get their tint the first time a
        // set* method runs.
        image_casa.setColorFilter(Color.parseColor("#949494"), android.graphics.PorterDuff.Mode.SRC_IN)
        edit_estado.limitLength(2)
        // Each card highlights itself, greys the other two and stores its enum value, so exactly
        // one type is active after a tap.
        linear_casa.setOnClickListener {
            setEnderecoCasa(true)
            setEnderecoTrabalho(false)
            setEnderecoFavirito(false)
            tipoEndereco = TipoEnderecoEnum.CASA.value
        }

        linear_trabalho.setOnClickListener {
            setEnderecoCasa(false)
            setEnderecoTrabalho(true)
            setEnderecoFavirito(false)
            tipoEndereco = TipoEnderecoEnum.TRABALHO.value
        }

        linear_favorito.setOnClickListener {
            setEnderecoCasa(false)
            setEnderecoTrabalho(false)
            setEnderecoFavirito(true)
            tipoEndereco = TipoEnderecoEnum.FAVORITO.value
        }

        // If validation fails, the field errors are already shown. If geocoding fails, a snackbar
        // appears. Otherwise a logged-in user goes to realizarCadastro (server) and a guest goes
        // to salvarCadastro with isLocal true.
        bt_proximo.setOnClickListener {
            if (validarCampos()) {
                if (obterLocalizacao()) {
                    if (user!= null) {
                        user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
                        realizarCadastro()
                    } else {
                        salvarCadastro()
                    }

                } else {
                    showSenakBarTop(getString(R.string.nao_tem_localizacao), false)
                }
            }
        }
    }
    /**
     * Both callbacks are empty; visibility is driven by show, hide and buildLoading elsewhere.
     */
    private fun setupBottomSheetLoading() {
        bottomDialogLoading.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }
        })
    }
    private fun preencherDados(){
        if(isEdicao){
            txt_title.text = "EDITAR ENDEREÇO"
        }else{
            txt_title.text = "NOVO ENDEREÇO"
        }
        edit_rua.editText.setText(endereco?.rua)
        edit_cep.setText(endereco?.cep)
        edit_numero.editText.setText(endereco?.numero)
        // The stored state is passed through ConstantsUtil.stateConstants before display, and only
        // when it is non-null.
        endereco?.estado?.let {
            edit_estado.editText.setText(ConstantsUtil.stateConstants(it))
        }
        edit_cidade.editText.setText(endereco?.cidade)
        edit_bairro.editText.setText(endereco?.bairro)
        edit_complemento.editText.setText(endereco?.complemento)
        edit_referencia.editText.setText(endereco?.referencia)
        // Each flag compares the loaded type, so a null tipoEndereco leaves all three cards grey.
        setEnderecoCasa(endereco?.tipoEndereco == TipoEnderecoEnum.CASA.value)
        setEnderecoTrabalho(endereco?.tipoEndereco == TipoEnderecoEnum.TRABALHO.value)
        setEnderecoFavirito(endereco?.tipoEndereco == TipoEnderecoEnum.FAVORITO.value)
    }


    /**
     * The query joins the fields with commas, e.g. "Rua A,10,Centro,Campinas,SP,
     * Brasil,13000-000", and asks Geocoder for at most one match. The coordinates are stored and
     * true is returned only if the first match has both latitude and longitude. A null list, an
     * empty list, a missing coordinate or an IOException return false and leave the previous
     * coordinates untouched.
     */
    private fun obterLocalizacao(): Boolean{
        val geocoder = Geocoder(this)

        val address = "${edit_rua.text}," +
                "${edit_numero.text}," +
                "${edit_bairro.text}," +
                "${edit_cidade.text}," +
                "${edit_estado.text}, Brasil," +
                "${edit_cep.text}"

        try{
            val address_list = geocoder.getFromLocationName(address, 1)
            if(address_list != null){
                if(address_list.size > 0){
                    val location = address_list[0]
                    if(location.hasLatitude() && location.hasLongitude()){
                        latitude = location.latitude
                        longitude = location.longitude
                        return true
                    }else{
                        return false
                    }
                }else{
                    return false
                }
            }else{
                return false
            }

        }catch (e: IOException){
            return false
        }
    }

    /**
     * Selected cards use primaryColor for the text and the icon tint; unselected ones use
     * cinzaEscuro text and a grey tint. The same pattern is used for all three cards.
     */
    private fun setEnderecoCasa(selecionado: Boolean){
        if(selecionado){
            text_casa.setTextColor(ContextCompat.getColor(this,R.color.primaryColor))
            image_casa.setColorFilter(ContextCompat.getColor(this,R.color.primaryColor), android.graphics.PorterDuff.Mode.SRC_IN)
        }else{
            text_casa.setTextColor(ContextCompat.getColor(this,R.color.cinzaEscuro))
            image_casa.setColorFilter( Color.parseColor("#949494"), android.graphics.PorterDuff.Mode.SRC_IN)
        }
    }
    private fun setEnderecoFavirito(selecionado: Boolean){
        if(selecionado){
            text_favorito.setTextColor(ContextCompat.getColor(this,R.color.primaryColor))
            image_favorito.setColorFilter(ContextCompat.getColor(this,R.color.primaryColor), android.graphics.PorterDuff.Mode.SRC_IN)
        }else{
            text_favorito.setTextColor(ContextCompat.getColor(this,R.color.cinzaEscuro))
            image_favorito.setColorFilter( Color.parseColor("#949494"), android.graphics.PorterDuff.Mode.SRC_IN)
        }
    }
    private fun setEnderecoTrabalho(selecionado: Boolean){
        if(selecionado){
            text_trabalho.setTextColor(ContextCompat.getColor(this,R.color.primaryColor))
            image_trabalho.setColorFilter(ContextCompat.getColor(this,R.color.primaryColor), android.graphics.PorterDuff.Mode.SRC_IN)
        }else{
            text_trabalho.setTextColor(ContextCompat.getColor(this,R.color.cinzaEscuro))
            image_trabalho.setColorFilter( Color.parseColor("#949494"), android.graphics.PorterDuff.Mode.SRC_IN)
        }
    }
    // Every field is validated so that all errors are shown; true only when all are filled
    private fun validarCampos(): Boolean {
        // validate() is the left operand of each ||, so it always runs, and every empty field gets
        // its error and shake even after an earlier failure. Example: rua empty and numero filled
        // gives true, then false || true, which stays true. Only rua, numero, bairro, cidade and
        // estado are required; CEP, complemento and referencia are not checked.
        var algumInvalido = !edit_rua.editText.validator()
                .nonEmpty()
                .addErrorCallback {
                    if ( it == ValidationError.NON_EMPTY) {
                        edit_rua.error = "obrigatório"
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_rua)
                    }
                }
                .validate()
        algumInvalido = !edit_numero.editText.validator()
                .nonEmpty()
                .addErrorCallback {
                    if ( it == ValidationError.NON_EMPTY) {
                        edit_numero.error = "obrigatório"
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_numero)
                    }
                }
                .validate() || algumInvalido
        algumInvalido = !edit_bairro.editText.validator()
                .nonEmpty()
                .addErrorCallback {
                    if ( it == ValidationError.NON_EMPTY) {
                        edit_bairro.error = "obrigatório"
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_bairro)
                    }
                }
                .validate() || algumInvalido
        algumInvalido = !edit_cidade.editText.validator()
                .nonEmpty()
                .addErrorCallback {
                    if ( it == ValidationError.NON_EMPTY) {
                        edit_cidade.error = "obrigatório"
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_cidade)
                    }
                }
                .validate() || algumInvalido
        algumInvalido = !edit_estado.editText.validator()
                .nonEmpty()
                .addErrorCallback {
                    if ( it == ValidationError.NON_EMPTY) {
                        edit_estado.error = "obrigatório"
                        YoYo.with(Techniques.Shake).duration(700).playOn(edit_estado)
                    }
                }
                .validate() || algumInvalido


        return !algumInvalido
    }

    /**
     * true starts the animation on animation_view; false hands that view to addFinishLoading to
     * end it.
     */
    override fun showProgress(show: Boolean) {
        if(show){
            initLoadingExplosao(animation_view)
        }
        else{
            addFinishLoading(animation_view)
        }
    }

    /**
     * With tipoCadastro 1 the delivery list is opened with the saved address; otherwise the
     * address is put into this screen's own intent and returned as RESULT_OK, and the activity is
     * finished.
     */
    override fun finishCadastro(endereco: Endereco) {
        logAnalytics_add_endereco()
        this.endereco = endereco
        // In this branch the activity is not finished, so it stays on the back stack under the
        // delivery list.
        if (tipoCadastro == 1) {
            var delivery =  Intent(this,EstabelecimentosDeliveryActivity::class.java)
            delivery.putExtra(EDICAO_ENDERECO,endereco)

            startActivity(delivery)

        } else {
            intent.putExtra(EDICAO_ENDERECO, endereco)
            setResult(Activity.RESULT_OK, intent)
            finish()

        }
    }

    /**
     * When the address is valid, the menu of the showcase establishment is opened, which requires
     * the ESTABELECIMENTO_VIRINE extra to have been supplied (!!). Otherwise the activity closes
     * with result code 1.
     */
    override fun showEnderecoValido(valido: Boolean, endereco: Endereco) {
        if (valido)
            setCardapioNormalListener(estabelecimentoVitrine!!)
        else {
            setResult(1, intent)
            finish()
        }
    }

    private fun setCardapioNormalListener(item: EstabelecimentoVitrine) {
        // INSALATA and CORREDOR open the horizontal menu and TRADICIONAL the vertical one; any
        // other layout does nothing. A null id becomes 0.
        when (item.tipoLayoutCardapio) {

            TipoLayoutCardapio.INSALATA, TipoLayoutCardapio.CORREDOR -> {
                ContextCompat.startActivity(this, CardapioHorizontalHorizontalActivity.startIntent(this, item.id?:0), null)
            }
            TipoLayoutCardapio.TRADICIONAL -> {
                ContextCompat.startActivity(this, CardapioVerticalActivity.startIntent(this, item.id?:0), null)
            }
            else -> {

            }
        }

    }

    /**
     * A list with one open establishment goes straight to its vertical menu by id. One closed
     * establishment, or any other count, opens the delivery list with the current address. A null
     * list opens nothing. In every case this activity finishes.
     */
    override fun showListaEstabelecimentosDelivery(listaEstabelecimentos: List<Estabelecimento>?, ultimo: Int?) {
        showProgress(false)
        listaEstabelecimentos?.let {
            if (it.size == 1)


                if (it[0].status == StatusEstabelecimento.ABERTO) {

                    setCardapioNormalListener(it[0].id?:0)

                } else {

                    goToListaDeliverys(endereco,listaEstabelecimentos,ultimo)
                }


            else {
                goToListaDeliverys(endereco,listaEstabelecimentos,ultimo)
            }
        }
        finish()

    }
    /**
     * The list is wrapped in a ClusterItem under "LISTA_ESTABELECIMENTO". "ULTIMO" is added only
     * when it is greater than 0, so null and 0 are both left out.
     */
    private fun goToListaDeliverys(item: Endereco? = null,listaEstabelecimentos: List<Estabelecimento>? = null, ultimo: Int? = 0) {
        val intent = Intent(this, EstabelecimentosDeliveryActivity::class.java)
        intent.putExtra(EDICAO_ENDERECO,item)
        listaEstabelecimentos?.let{
            val cluterItem = ClusterItem()
            cluterItem.restaurante = it
            intent.putExtra("LISTA_ESTABELECIMENTO",cluterItem)

        }
        ultimo?.let{
            if(it > 0){
                intent.putExtra("ULTIMO",ultimo)
            }
        }
        startActivity(intent)

    }
    /**
     * This Int overload always opens the vertical menu, whatever the establishment's layout.
     */
    private fun setCardapioNormalListener(estabelecimentoId: Int) {

        ContextCompat.startActivity(this, CardapioVerticalActivity.startIntent(this, estabelecimentoId), null)

    }
    /**
     * The sheet view is made visible before buildLoading and show, so the bottom sheet has a
     * visible view to expand.
     */
    private fun openBottomSheetLoading() {
        findViewById<View>(R.id.bottom_sheet_loading_restaurantes).visibility = View.VISIBLE
        bottomDialogLoading.buildLoading(bottomSheetLoading)
        show(bottomDialogLoading)
        showProgress(true)
    }

    /**
     * The first two Localizacao arguments are fixed at 0.0 and 0f; the coordinates come from the
     * address's string fields converted to Double. The text follows "rua, numero - bairro, cidade
     * - estado, cep", with missing parts becoming "", but cep and numero must be non-null because
     * of !!.
     */
    private fun getEstabelecimentosDelivery(){
        var localizacao = Localizacao(0.0,
                0f,
                endereco?.latitude?.toDouble(),
                endereco?.longitude?.toDouble())

        val address = String.format("%s, %s - %s, %s - %s, %s", endereco?.rua?:"",endereco?.numero?:"",endereco?.bairro?:"",endereco?.cidade?:"",endereco?.estado?:"",endereco?.cep!!)


        presenter.loadListaEstabelecimentosDelivery(address,endereco?.cep!!,endereco?.numero!!, localizacao = localizacao)

    }
        /**
         * The loading sheet opens before the request so progress is visible while the presenter
         * works.
         */
        private fun getListaDelivery(){

            openBottomSheetLoading()
            getEstabelecimentosDelivery()

    }
    /**
     * After a server-side edit, the form is also written to the local DB as an edit, with isLocal
     * false. The address argument is not used; the values come from the form fields.
     */
    override fun finishEdicao(endereco: Endereco) {
        isEdicao = true
        salvarCadastro(false)
    }

    /**
     * The success flag selects the colour and icon passed to showSneakBarTop on main_cadastro.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if(sucess) showSneakBarTop(main_cadastro, msg, R.color.sucesso, R.drawable.icn_check_white)
        else showSneakBarTop(main_cadastro, msg, R.color.erro, R.drawable.iconex)
    }

    private fun realizarCadastro(){

        // Coordinates are stored as strings taken from the last successful geocode.
        val endereco = Endereco( rua = edit_rua.text.toString(),
                numero = edit_numero.text.toString(),
                cep = edit_cep.text.toString(),
                bairro = edit_bairro.text.toString(),
                cidade = edit_cidade.text.toString(),
                estado = edit_estado.text.toString(),
                pais = "Brasil",
                complemento = edit_complemento.text.toString(),
                referencia = edit_referencia.text.toString(),
                tipoEndereco = tipoEndereco,
                latitude = latitude.toString(),
                longitude = longitude.toString())
        // Modes 2 and 4 update the address, keeping the id of the address that was passed in;
        // every other mode creates a new one.
        if(tipoCadastro == 2 || tipoCadastro == 4){
            endereco.idEndereco = this.endereco?.idEndereco
            presenter.alterarEndereco(endereco)
        }else{
            presenter.cadastrarEndereco(endereco)
        }
    }

    /**
     * isLocal defaults to true for the guest path and is false when called from finishEdicao. The
     * same form values build two objects: a view model with Double coordinates for the local DB,
     * and an Endereco with string coordinates that is handed to finishCadastro.
     */
    private fun salvarCadastro(isLocal:Boolean = true){
        val enderecoLocalDB = EnderecoLocalDB(this)
        var enderecoViewModel = EnderecoViewModel( rua = edit_rua.text.toString(),
                numero = edit_numero.text.toString(),
                cep = edit_cep.text.toString(),
                bairro = edit_bairro.text.toString(),
                cidade = edit_cidade.text.toString(),
                estado = edit_estado.text.toString(),
                pais = "Brasil",
                complemento = edit_complemento.text.toString(),
                referencia = edit_referencia.text.toString(),
                tipoEndereco = tipoEndereco,
                latitude = latitude,
                longitude = longitude)

        val endereco = Endereco( rua = edit_rua.text.toString(),
                numero = edit_numero.text.toString(),
                cep = edit_cep.text.toString(),
                bairro = edit_bairro.text.toString(),
                cidade = edit_cidade.text.toString(),
                estado = edit_estado.text.toString(),
                pais = "Brasil",
                complemento = edit_complemento.text.toString(),
                referencia = edit_referencia.text.toString(),
                tipoEndereco = tipoEndereco,
                latitude = latitude.toString(),
                longitude = longitude.toString(),
                idEndereco = this.endereco?.idEndereco
               )
        // An edit updates the row that has the existing id and marks it as selected only when that
        // id is greater than 0. A new address is inserted, and the last local id is read back into
        // endereco.idLocal.
        if(isEdicao){
            enderecoViewModel.enderecoId = this.endereco?.idEndereco
            enderecoLocalDB.alterarEndereco(enderecoViewModel)
            enderecoViewModel?.let{
                if((it.enderecoId ?: 0) > 0){
                    enderecoLocalDB.setEnderecoSelecionadoId(it.enderecoId!!)
                }
            }
        }else{
            enderecoLocalDB.adicionarEndereco(enderecoViewModel)
            endereco.idLocal = enderecoLocalDB.getUltimoIdLocal(this)
        }
        // Records whether the stored addresses exist only locally, before finishCadastro navigates
        // away.
        enderecoLocalDB.setEnderecosDBLocal(isLocal)
        finishCadastro(endereco)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button; the call then still falls through
        // to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }
}
