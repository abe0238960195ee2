/*
 * Wraps each subclass screen inside one shared navigation drawer layout. onCreate installs the
 * drawer layout first, and the overridden setContentView variants then add the subclass's own
 * layout into the view_stub frame, so subclasses must call super.onCreate before setting content.
 * initDrawer wires the toolbar toggle and header buttons, and refreshDrawer rebuilds header and
 * menu visibility from the stored user. Menu taps reach onNavigationItemSelected, which sends
 * users without a stored login to LoginActivity and routes the rest by item id, diverting
 * registrations with status 2 to the phone number screen. Profile edit results come back through
 * onActivityResult.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.mikhaellopez.circularimageview.CircularImageView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira.CarteiraActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.contato.ContatoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view.CupomActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.FidelidadeActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.notificacoes.NotificacoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.perfil.PerfilActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

abstract class NavigationBaseActivity : BaseActivity(), NavigationBaseContract.UserView, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate from drawer_layout; nullable, so every use goes through safe calls.
     */
    var mDrawerLayout: DrawerLayout? = null
    /**
     * Created only in initDrawer and only for screens other than CardapioActivity, so onPostCreate
     * and onConfigurationChanged do nothing on that screen.
     */
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var mToolbar: Toolbar? = null

    private var navView: NavigationView? = null
    private var viewStub: FrameLayout? = null
    /**
     * Stored logged-in user, reloaded in onResume and refreshDrawer; null means nobody is logged
     * in and gates the profile button and every menu route.
     */
    private var user: CadastroUsuarioRequest? = null
    /**
     * Read again on each menu tap; a statusCadastro of 2 sends protected items to the phone screen
     * instead of their own screens.
     */
    private var user_cadastro: CadastroUsuarioResponse? = null
    private var opcao_menu: Int = 0

    /**
     * Request code for PerfilActivity, matched in onActivityResult to show the profile-updated
     * banner.
     */
    val EDITAR_PERFIL_REQUEST_CODE = 350
    /**
     * Request code for the phone number screen; onActivityResult here does not act on it.
     */
    private val APP_REQUEST_CODE = 652

    private val presenter: NavigationBaseContract.UserActionsListener<NavigationBaseContract.UserView> by lazy {
        NavigationBasePresenter(this,this, ApiClient().apply { init(this@NavigationBaseActivity) })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume keeps the user check in the menu handler current after coming
        // back from login or profile screens, though the header is only redrawn by refreshDrawer.
        user = AutenticacaoHelper.obterUsuario(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls super directly because this class overrides setContentView to add into view_stub;
        // the override would find no stub yet and add nothing.
        super.setContentView(R.layout.base_navigation_activity)
        // These lookups must follow the base layout inflation; every later setContentView and
        // drawer call depends on them.
        navView = this.findViewById(R.id.nav_view)
        viewStub = this.findViewById(R.id.view_stub)
        mDrawerLayout = this.findViewById<DrawerLayout>(R.id.drawer_layout)

    }

    /**
     * Plays a 700 ms shake animation on the given view.
     */
    fun animinShake (view: View){
        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(view)
    }

    /**
     * Call after onCreate once the subclass has its toolbar: it becomes the action bar and, except
     * on CardapioActivity, gets the drawer toggle and up arrow; header and menu listeners are set
     * on every screen.
     */
    fun initDrawer(toolbar: Toolbar?) {

        mToolbar = toolbar
        setSupportActionBar(toolbar)

        if (this !is CardapioActivity) {

            mDrawerToggle = ActionBarDrawerToggle(
                    this, /* host Activity */
                    mDrawerLayout, /* DrawerLayout object */
                    toolbar,
                    R.string.drawer_open, /* "open drawer" description */
                    R.string.drawer_close  /* "close drawer" description */
            )

            if (mDrawerToggle != null && mDrawerLayout != null)
                // The toggle only follows drawer slides once registered as a listener.
                mDrawerLayout!!.addDrawerListener(mDrawerToggle!!)

            // showing the back button in action bar
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }

        // Navigation view header
        navView?.let { navHeader ->
            navHeader.getHeaderView(0)?.let {
                // Profile editing opens only for a logged-in user, and for a result so
                // onActivityResult can report the update.
                it.findViewById<FloatingActionButton>(br.com.voceqpad.pokeyou.R.id.fab_editar_perfil).setOnClickListener { view ->
                    if (user != null) {
                        val intent = Intent(view.context, PerfilActivity::class.java)
                        startActivityForResult(intent, EDITAR_PERFIL_REQUEST_CODE)
                    }
                }

                // The login link always opens LoginActivity and closes the drawer so it is not
                // left open behind the new screen.
                it.findViewById<TextView>(R.id.txt_logar).setOnClickListener { view ->
                    val intent = Intent(view.context, LoginActivity::class.java)
                    startActivity(intent)
                    mDrawerLayout?.closeDrawer(Gravity.START)
                }

            }

        }

        // Navigatin menu view
        navView?.setNavigationItemSelectedListener(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncing after state restore makes the toggle icon match whether the drawer was left
        // open.
        mDrawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDrawerToggle?.onConfigurationChanged(newConfig)
    }

    /**
     * Inflates with view_stub as parent only to resolve layout params, attachToRoot false, then
     * adds the view filling the stub; if the stub or inflater is missing nothing is added.
     */
    override fun setContentView(contentViewId: Int) {
        val layoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val inflater = if (layoutInflater is LayoutInflater) layoutInflater else null
        val matchParentLayout = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.viewStub?.addView(inflater?.inflate(contentViewId, this.viewStub, false), matchParentLayout)
    }

    /**
     * Any ready-made view is forced to match parent in both directions.
     */
    override fun setContentView(view: View?) {
        val matchParentLayout = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.viewStub?.addView(view, matchParentLayout)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        // Caller's params are passed through unchanged.
        this.viewStub?.addView(view, params)
    }

    /**
     * Navigation View Item Click Listerner
     * When user selects any specific item, handle the click
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Without a stored user, every item only opens LoginActivity and closes the drawer.
        if (user != null) {

            this.user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this@NavigationBaseActivity)

            opcao_menu = item.itemId

            val intent: Intent

            // check item to be selected
            when (item.itemId) {
                // Logout clears local data, then redraws the drawer for the logged-out state.
                R.id.nav_sair -> {
                    logAnalytics_menu("sair")
                    logout()
                    mDrawerLayout?.closeDrawer(Gravity.START)
                }
                R.id.nav_pedidos -> {
                    logAnalytics_menu("meus_pedidos")

                    // Status 2 blocks orders, wallet, coupons, loyalty and notifications behind
                    // the phone screen; contact and logout have no such check.
                    if (user_cadastro?.statusCadastro == 2) {
                        showAccountKit()
                    } else {
                        intent = Intent(this, PedidosActivity::class.java)
                        startActivity(intent)
                        mDrawerLayout?.closeDrawer(Gravity.START)
                    }
                }
                R.id.nav_carteira -> {
                    logAnalytics_menu("meus_cartoes")

                    if (user_cadastro?.statusCadastro == 2) {
                        showAccountKit()
                    } else {
                        intent = Intent(this, CarteiraActivity::class.java)
                        startActivity(intent)
                        mDrawerLayout?.closeDrawer(Gravity.START)
                    }
                }
                R.id.nav_cupons -> {
                    logAnalytics_menu("meus_cupons")

                    if (user_cadastro?.statusCadastro == 2) {
                        showAccountKit()
                    } else {
                        intent = Intent(this, CupomActivity::class.java)
                        // Adds a boolean extra named menu set to true, the only route here that
                        // passes an extra.
                        intent.putExtra("menu", true)
                        startActivity(intent)
                        mDrawerLayout?.closeDrawer(Gravity.START)
                    }
                }
                R.id.nav_fidelidade -> {
                    logAnalytics_menu("fidelidade")
                    if (user_cadastro?.statusCadastro == 2) {
                        showAccountKit()
                    } else {
                        intent = Intent(this, FidelidadeActivity::class.java)
                        startActivity(intent)
                        mDrawerLayout?.closeDrawer(Gravity.START)
                    }
                }
                R.id.nav_notificacoes -> {
                    logAnalytics_menu("notificações")
                    if (user_cadastro?.statusCadastro == 2) {
                        showAccountKit()
                    } else {
                        intent = Intent(this, NotificacoesActivity::class.java)
                        startActivity(intent)
                        mDrawerLayout?.closeDrawer(Gravity.START)
                    }
                }
                R.id.nav_fale -> {
                    logAnalytics_menu("fale_conosco")

                    intent = Intent(this, ContatoActivity::class.java)
                    startActivity(intent)
                    mDrawerLayout?.closeDrawer(Gravity.START)
                }

            }
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            if (mDrawerLayout != null)
                mDrawerLayout!!.closeDrawer(Gravity.START)
        }


        // Returning false leaves the tapped item unhighlighted in the NavigationView.
        return false
    }

    /**
     * realizar logout
     * remover os endereços salvos localmente
     */
    private fun logout() {
        val context = this
        // Stored login is cleared before refreshDrawer, so the redraw reads no user and switches
        // to the logged-out header.
        AutenticacaoHelper.sair(context)
        EnderecoLocalDB(context).limparEnderecos()
        refreshDrawer()
    }

    /**
     * Rereads the user and sets header widgets and menu visibility: the item at index 1 is always
     * shown, the item at index 6 only when logged in.
     */
    fun refreshDrawer() {
        user = AutenticacaoHelper.obterUsuario(this)

        val menu = navView?.menu
        menu?.getItem(1)?.setVisible(true)

        if (user != null) {
            menu?.getItem(6)?.setVisible(true)

            this?.navView?.getHeaderView(0)?.let {

                it.findViewById<FloatingActionButton>(br.com.voceqpad.pokeyou.R.id.fab_editar_perfil).visibility = View.VISIBLE
                it.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_nome).visibility = View.VISIBLE
                it.findViewById<TextView>(R.id.txt_logar).visibility = View.GONE
                val ivPerfil = it.findViewById<ImageView>(br.com.voceqpad.pokeyou.R.id.iv_perfil)

                if (ivPerfil != null) {
                    val url = AutenticacaoHelper.obterFotoUsuario(this)
                    val appUtil = UIUtil(this)
                    // The photo loads only while UIUtil reports the context usable, since Glide
                    // refuses to load into a destroyed activity.
                    if (appUtil.contextIsAvailable(this)) {
                        Glide.with(this).load(url).apply(RequestOptions().fitCenter()).into(ivPerfil)
                    }
                }

                // Uses the first name if present, otherwise a leading space plus the surname; over
                // 24 characters it is cut to 21 plus three dots, so a 30-character name shows its
                // first 21 characters then "...".
                var str = user?.nome ?: null

                if (str == null) {
                    str = " " + user?.sobreNome
                    if (str == null)
                        str = ""
                }

                if (str.length > 24)
                    it.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_nome).text = str.substring(0, 21) + "..."
                else
                    it.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_nome).text = str
            }

        } else {
            menu?.getItem(6)?.setVisible(false)
            this.navView?.getHeaderView(0)?.let {

                // Logged-out header shows the avatar drawable as background and clears any loaded
                // photo, hides edit button and name, and shows the login link.
                it.findViewById<CircularImageView>(br.com.voceqpad.pokeyou.R.id.iv_perfil).setBackground(ContextCompat.getDrawable(this@NavigationBaseActivity, R.drawable.avatar))
                it.findViewById<CircularImageView>(br.com.voceqpad.pokeyou.R.id.iv_perfil).setImageDrawable(null)
                it.findViewById<FloatingActionButton>(br.com.voceqpad.pokeyou.R.id.fab_editar_perfil).visibility = View.GONE
                it.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_nome).visibility = View.GONE
                it.findViewById<TextView>(R.id.txt_logar).visibility = View.VISIBLE

            }
        }

        // Runs after both branches, so when AppEnum.Giraffas has value 131 the item at index 1 is
        // retitled whether or not a user is logged in.
        if (AppEnum.Giraffas.value.toString() == "131") {
            menu?.getItem(1)?.title = "Meus Códigos"
        }

        navView?.refreshDrawableState()
    }


    /**
     * Opens NumeroTelefoneActivity for a result in place of the tapped screen; this class does not
     * open the tapped screen afterwards.
     */
    private fun showAccountKit() {
        val intent = Intent(this, NumeroTelefoneActivity::class.java)
        startActivityForResult(intent, APP_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK closes the drawers and shows a success banner under the toolbar; any other
        // result only refreshes drawable state, and header text is not redrawn here.
        if (requestCode == EDITAR_PERFIL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mDrawerLayout?.closeDrawers()

                showSneakBarTop(mToolbar, "Perfil atualizado com sucesso", R.color.sucesso, R.drawable.icn_check_white)
            } else {
                mDrawerLayout?.refreshDrawableState()
            }

        }
    }

    /**
     * Shows a banner anchored to the drawer layout: success colour and check icon when sucess is
     * true, error colour and icon otherwise.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            showSneakBarTop(findViewById(R.id.drawer_layout), msg, R.color.sucesso, R.drawable.icn_check_white)
        } else {
            showSneakBarTop(findViewById(R.id.drawer_layout), msg, R.color.erro, R.drawable.iconex)
        }
    }

    override fun sucessCadastro() {
        // Called after a successful registration report; hands off to enviarEnderecosPendentes to
        // send pending addresses.
        enviarEnderecosPendentes()
    }
}
