/*
 * Feeds a BaseAdapter-backed view in which each entry of imgList is an image location that Glide
 * loads into an inflated brand item. Each item's position also serves as its id.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class BandeirasDisponiveisAdapter(context: Context, var imgList: ArrayList<String>) : BaseAdapter() {
    var context: Context? = context

    override fun getCount(): Int {
        return imgList.size
    }

    override fun getItem(i: Int): Any {
        return imgList[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Inflates a new item layout with no parent on every call and does not reuse the view
     * argument.
     */
    override fun getView(i: Int, view: View?, vg: ViewGroup?): View {
        val mCtx: String = imgList[i]
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val gridView: View

        gridView = inflater.inflate(R.layout.item_bandeiras_disponiveis, null)
        val gimgBandeira: ImageView = gridView.findViewById(R.id.imgBandeira)

        val uiUtil: UIUtil = UIUtil(context!!)
        // Glide runs only while UIUtil reports the context usable; otherwise the item comes back
        // with an empty image.
        if (uiUtil.contextIsAvailable(context!!)){
            Glide.with(context!!).load(mCtx).apply(RequestOptions().fitCenter()).into(gimgBandeira)
        }

        return gridView
    }
}
