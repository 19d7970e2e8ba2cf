/*
 * A fragment base that keeps an editable list of strings in a RecyclerView, with one extra
 * add-button row shown only when every item passes isValidItemForAddButton. itemList holds the
 * text and is restored from and saved to the instance state bundle. currentListSize is the row
 * count the adapter reports, and checkItemList compares against it to send insert or remove
 * notifications. Typing in a row writes the trimmed text back into itemList and reruns
 * checkItemList, while the add button or the keyboard action appends an empty item through
 * addNewItem. Subclasses supply the layouts, the recycler and the validation rules.
 */
package com.caltelin.tabgame.views.welcome

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.caltelin.tabgame.R

abstract class WelcomeListItemFragment : WelcomeItemFragment() {

    companion object {
        private val LOG_TAG = WelcomeListItemFragment::class.java.simpleName
    }

    /**
     * The rows the adapter shows: itemList.size, plus one when the add row is visible. It is set
     * in checkItemList, so the notifications sent there stay in step with getItemCount.
     */
    internal var currentListSize: Int = 0
    protected var itemList: ArrayList<String> = ArrayList()
        private set

    abstract fun getListItemLayoutRes(): Int
    abstract fun getListItemEditRes(): Int
    abstract fun getInvalidMessageRes(): Int
    abstract fun getListRecycler(): RecyclerView?

    abstract fun isValidItem(item : String) : Boolean
    abstract fun isValidItemForAddButton(item: String): Boolean
    abstract fun hasValidItemList(itemList: ArrayList<String>): Boolean

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        itemList = savedInstanceState
                ?.getStringArrayList("PARAM_ITEM_LIST") ?:
                ArrayList()

        // Keeps at least one field to type in. With one blank item and an add rule that rejects
        // blanks, the recycler shows a single row.
        if (itemList.isEmpty()) {
            itemList.add("")
        }

        getListRecycler()?.adapter = ListItemAdapter()
        checkItemList()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("PARAM_ITEM_LIST", itemList)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        getListRecycler()?.adapter?.notifyDataSetChanged()
    }

    override fun hasValidInput() = hasValidItemList(itemList)

    protected open fun checkItemList() {
        var currentSize = itemList.size

        // Every item is checked; the add button row counts only when all items allow it
        var allValid = true
        itemList.forEach { if (!isValidItemForAddButton(it)) allValid = false }
        if (allValid)
            // Example: items ["a", "b"] both pass, so currentSize becomes 3 and the add row sits
            // at index 2.
            currentSize++

        if (currentSize > currentListSize)
            getListRecycler()?.adapter?.notifyItemInserted(currentSize - 1)
        else if (currentSize < currentListSize)
            getListRecycler()?.adapter?.notifyItemRemoved(currentSize)

        currentListSize = currentSize

        validationUpdated()
    }

    internal fun addNewItem() {
        // Removes the add row at the last position, appends a blank item and inserts it.
        // checkItemList then decides from the new blank item whether the add row returns.
        getListRecycler()?.adapter?.notifyItemRemoved(currentListSize - 1)
        itemList.add("")
        getListRecycler()?.adapter?.notifyItemInserted(itemList.lastIndex)
        checkItemList()
        getListRecycler()?.scrollToPosition(currentListSize-1)
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val listItemEdit = itemView.findViewById<EditText>(getListItemEditRes())

        init {
            listItemEdit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    // adapterPosition can index itemList directly because all item rows come
                    // before the add row.
                    itemList[adapterPosition] = text?.toString()?.trim() ?: ""
                    checkItemList()
                    listItemEdit.error = null
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            listItemEdit.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkItemList()
                }
                // After checkItemList, the counts differ only while the add row is showing. In
                // that case any editor action appends a new item and consumes the event.
                if (currentListSize != itemList.size) {
                    addNewItem()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    private inner class LastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addButton = itemView.findViewById<ImageButton>(R.id.welcomeItemLast)
        init {
            addButton.setOnClickListener{
                addNewItem()
            }
        }
    }

    private inner class ListItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0)
                ViewHolder(LayoutInflater.from(parent.context).inflate(getListItemLayoutRes(), parent, false))
            else
                LastViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_welcome_item_last, parent, false))
        }

        /**
         * Positions below itemList.size are text items (type 0), and the position after them is
         * the add row (type 1).
         */
        override fun getItemViewType(position: Int): Int {
            if (position < itemList.size)
                return 0
            else
                return 1
        }

        override fun getItemCount() = currentListSize

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolder) {
                val item = itemList[position]
                holder.listItemEdit.setText(item)

                // An error is shown only for a non-blank, invalid item while the fragment is
                // visible and a message resource is set, where 0 means no message.
                if (item.isNotBlank() && userVisibleHint) {
                    if (!isValidItem(item) && getInvalidMessageRes() != 0)
                        holder.listItemEdit.error = getString(getInvalidMessageRes())
                } else
                    holder.listItemEdit.error = null

                holder.listItemEdit.setSelection(holder.listItemEdit.length())

                // Once more than one item exists, the last item takes focus with the cursor at its
                // end, so a freshly added field is ready for typing.
                if (itemList.size > 1 && position >= itemList.size - 1) {
                    holder.listItemEdit.requestFocus()
                    holder.listItemEdit.setSelection(holder.listItemEdit.length())
                }
            }
        }
    }
}
