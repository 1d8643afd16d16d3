/*
 * Hosts a RecyclerView of PatternItem cards built from the fragment's arguments. newInstance
 * stores the list in a Bundle under the "patterns" key, and onViewCreated reads it back and hands
 * it to a PatternAdapter shown with a vertical LinearLayoutManager.
 */
package com.valbetia.admin.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbetia.admin.R

class PatternListFragment : Fragment() {

    companion object {
        fun newInstance(patterns: ArrayList<PatternItem>): PatternListFragment {
            val fragment = PatternListFragment()
            val args = Bundle()
            args.putParcelableArrayList("patterns", patterns)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pattern_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match the one newInstance uses. If the arguments or the entry are missing,
        // an empty list is used and no cards are shown.
        val patterns = arguments?.getParcelableArrayList<PatternItem>("patterns") ?: emptyList()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = PatternAdapter(patterns)
    }
}
