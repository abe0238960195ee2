/*
 * Adds shortcuts to AppCompatActivity for wiring clicks, starting an activity with Serializable
 * extras, setting up a toolbar, opening a link and swapping fragments. The fragment helpers commit
 * with commitAllowingStateLoss, so they do not throw after state is saved, but the change can be
 * lost on restore.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.R

fun AppCompatActivity.onClick(viewId: Int, onClick: (View) -> Unit) {
    // The cast throws if viewId is not in the current layout, so this must be called after
    // setContentView.
    val view = findViewById(viewId) as View
    view.setOnClickListener {
        onClick(it)
    }
}

/**
 * T is the target activity class. With clear, NEW_TASK plus CLEAR_TASK start it in a fresh task,
 * so Back does not return to the screens already open.
 */
inline fun <reified T> AppCompatActivity.startWithData(name:String, model: Serializable, clear:Boolean = false) {
    var intent = Intent(this, T::class.java)
    intent.putExtra(name, model)
    if(clear){
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
    startActivity(intent)
}

inline fun <reified T> AppCompatActivity.startWithData(name:String, model: Serializable, name2:String, model2:Serializable, clear:Boolean = false) {
    var intent = Intent(this, T::class.java)
    intent.putExtra(name, model)
    intent.putExtra(name2, model2)
    if(clear){
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
    startActivity(intent)
}

/**
 * A null title keeps the current title; the !! holds because setSupportActionBar has just
 * installed the toolbar.
 */
fun AppCompatActivity.setupToolbar(viewId: Int, title: String? = null, upNavigation: Boolean = false): ActionBar {
    setSupportActionBar(findViewById<Toolbar>(viewId))
    if (title != null)
        supportActionBar?.setTitle(title)
    supportActionBar?.setDisplayHomeAsUpEnabled(upNavigation)
    return supportActionBar!!
}

/**
 * A null fragment still commits, as an empty transaction.
 */
fun AppCompatActivity.addFrament(layoutId: Int, fragment: Fragment?) {
    val transaction = supportFragmentManager.beginTransaction()

    if (fragment != null) {
        transaction.add(layoutId, fragment)
    }
    transaction.commitAllowingStateLoss()
}

fun AppCompatActivity.openLink(link: String){
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(link)
    startActivity(intent)
}

fun AppCompatActivity.replaceFragment(layoutId: Int, fragment: Fragment, clearStack: Boolean = false) {
    if (clearStack) {
        // Pops once for each entry present now; the pops are queued, so they run before the
        // replace committed below.
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStack()
        }
    }
    val transaction = supportFragmentManager.beginTransaction()
    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
    transaction.replace(layoutId, fragment)
    // Back undoes this replace, playing the fades in reverse.
    transaction.addToBackStack(null)
    transaction.commitAllowingStateLoss()
}

fun AppCompatActivity.replaceFragmentNoStack(layoutId: Int, fragment: Fragment) {

    // The fragment takes the activity's intent extras as its arguments, replacing any it had, and
    // Back does not return to the fragment it replaces.
    fragment.arguments = intent.extras
    val transaction = supportFragmentManager.beginTransaction()
    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
    transaction.replace(layoutId, fragment)
    transaction.commitAllowingStateLoss()

}
