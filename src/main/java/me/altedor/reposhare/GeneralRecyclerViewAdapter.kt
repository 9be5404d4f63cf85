/*
 * Adapts a fixed array to a RecyclerView, inflating one row layout for every item and leaving all
 * binding to the caller's lambda. Holder adds nothing to ViewHolder; each bind gets a Row that
 * packs the row view cast to V, the item and its position.
 */
package me.altedor.reposhare

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows items in rows inflated from layout; bind fills each row from its view, item and position.
 */
class GeneralRecyclerViewAdapter<V : View, T>(context: Context,
                                              private val items: Array<T>,
                                              private val layout: Int,
                                              private val bind: (Row<V, T>) -> Unit) :
    RecyclerView.Adapter<GeneralRecyclerViewAdapter.Holder>() {
    private val inflater = LayoutInflater.from(context)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    class Row<V, T>(val view: V, val item: T, val position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflater.inflate(layout, parent, false))

    /**
     * V is erased, so a wrong V does not fail here but only where the lambda uses the view as that
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: Holder, position: Int) = bind(Row(holder.itemView as V, items[position], position))

    override fun getItemCount() = items.size
}
