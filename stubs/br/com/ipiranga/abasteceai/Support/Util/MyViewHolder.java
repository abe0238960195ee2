// Stand-in for MyViewHolder from an outside support package (br.com.ipiranga.abasteceai.Support.Util, not
// served here): a plain RecyclerView.ViewHolder over the item's view.
package br.com.ipiranga.abasteceai.Support.Util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyViewHolder extends RecyclerView.ViewHolder {
    public MyViewHolder(View itemView) {
        super(itemView);
    }
}
