/*
 * Extension helpers let an activity put fragments into a container view and install a toolbar as
 * its action bar. Each fragment helper builds one transaction through the private transact
 * function, which commits it allowing state loss.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, frameId: Int) {
    supportFragmentManager.transact {
        // The fragment's class name is used as its tag, so the fragment can later be looked up by
        // that name.
        replace(frameId, fragment, (fragment::class.java).name)
    }
}

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, frameId: Int, enter: Int, exit: Int) {
    supportFragmentManager.transact {
        // Animations are set before replace so that they apply to this operation.
        setCustomAnimations(enter, exit)
        replace(frameId, fragment, (fragment::class.java).name)
    }
}

fun AppCompatActivity.addFragmentToActivity(fragment: Fragment, frameId: Int) {
    supportFragmentManager.transact {
        add(frameId, fragment)
    }
}

fun AppCompatActivity.addFragmentToActivity(fragment: Fragment, frameId: Int, enter: Int, exit: Int) {
    supportFragmentManager.transact {
        setCustomAnimations(enter, exit)
        add(frameId, fragment)
    }
}

fun AppCompatActivity.addFragment(layoutId: Int, fragment: Fragment?) {
    // The !! throws a NullPointerException if fragment is null.
    supportFragmentManager.transact { add(layoutId, fragment!!) }
}

fun AppCompatActivity.setupActionBar(toolbarId: Int, action: ActionBar.() -> Unit) {
    setSupportActionBar(findViewById(toolbarId))
    // The action runs only if an action bar exists after the toolbar is installed.
    supportActionBar?.run {
        action()
    }
}

// Runs the given changes in a transaction and commits it, allowing state loss.
private inline fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    beginTransaction().apply(action).commitAllowingStateLoss()
}
