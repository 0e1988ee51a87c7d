/*
 * Shows the text of one tip: the factory stores a single description in the arguments bundle, and
 * onViewCreated puts it into the inflated layout.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.TipDescriptionBinding

class TipFragment : Fragment() {
    protected lateinit var binding: TipDescriptionBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = TipDescriptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was created without arguments, as happens when
        // the factory is bypassed.
        binding.tipsDescription.setText(requireArguments().getString("description"))
    }

    companion object TipFragmentFactory {
        /**
         * position must be a valid index into tipsDescriptions, or the array access throws. Only
         * that single entry is stored in the bundle.
         */
        fun create(position: Int,
                   tipsDescriptions: Array<String>
        ): Fragment {
            val fragment = TipFragment()
            val bundle = Bundle()
            bundle.putString("description", tipsDescriptions[position])
            fragment.arguments = bundle
            return fragment
        }
    }
}
