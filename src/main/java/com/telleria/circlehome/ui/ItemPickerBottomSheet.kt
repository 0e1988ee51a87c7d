/*
 * Bottom sheet base that builds its view from ItemPickerBinding and fills it from three subclass
 * hooks. getAdapter supplies the list contents, getTitleResId the title string and
 * getItemClickListener the handler for the sheet's button. The list is always vertical.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemPickerBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class ItemPickerBottomSheet : BottomSheetDialogFragment() {
    /**
     * Assigned in onCreateView, so reading it before the view exists throws.
     */
    protected lateinit var rvItemPicker: RecyclerView

    abstract fun getAdapter(): RecyclerView.Adapter<*>
    abstract fun getTitleResId(): Int
    abstract fun getItemClickListener(): View.OnClickListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ItemPickerBinding.inflate(inflater, container, false)
        rvItemPicker = binding.rvItemPicker
        rvItemPicker.adapter = getAdapter()
        rvItemPicker.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.title.text = getString(getTitleResId())
        val itemClickListener: View.OnClickListener = getItemClickListener()
        // The hook's listener goes on the single button, not on the list rows.
        binding.button.setOnClickListener(itemClickListener)

        return binding.root
    }
}
