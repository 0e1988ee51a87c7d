/*
 * Shows one page of a feature tour. newInstance picks the image, title and message at a page index
 * and stores them as arguments. onCreateView inflates the binding, and onViewCreated copies the
 * arguments into the image and text views. The binding is lateinit, so it can only be used from
 * onCreateView onward.
 */
package app.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.FeatureTourBinding

class FeatureTourFragment : Fragment() {
    lateinit var binding: FeatureTourBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FeatureTourBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        binding.root.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if no arguments were set, and a missing "image" key yields 0.
        val resImage = requireArguments().getInt("image")
        val title = requireArguments().getString("title")
        val msg = requireArguments().getString("msg")
        binding.image.setImageResource(resImage)
        binding.title.setText(title)
        binding.msg.setText(msg)
    }

    companion object {
        fun newInstance(
            nPage: Int,
            featureTourImages: Array<Int>,
            featureTourTitles: Array<String>,
            featureTourMsgs: Array<String>
        ): Fragment {
            val fragment = FeatureTourFragment()
            val args = Bundle()
            // nPage indexes all three arrays, so each needs at least nPage + 1 entries; for
            // example, nPage 2 needs three of each, or get throws.
            args.putInt("image", featureTourImages.get(nPage))
            args.putString("title", featureTourTitles.get(nPage))
            args.putString("msg", featureTourMsgs.get(nPage))
            fragment.arguments = args
            return fragment
        }
    }
}
