/*
 * Shows the current team's tactics in a two-column grid and refills it from
 * DataManager.instance.tactics on every onResume and every RxBus DataChange event. The adapter
 * keeps the list created in onViewCreated, and reloadList clears and refills that list in place
 * before notifying. The bus subscription made in onViewCreated is disposed in onDestroyView, since
 * reloadList reaches the layout through requireView.
 */
package net.sydelor.androidsoccercenter.tactic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.collect.Lists

import io.reactivex.disposables.Disposable

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.DataManager

class TacticFragment : Fragment() {
    private lateinit var viewAdapter: TacticAdapter
    private lateinit var layoutManager: GridLayoutManager
    lateinit var disposable: Disposable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tactic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = GridLayoutManager(activity, 2)
        val items = Lists.newArrayList<Tactic>()
        viewAdapter =
            TacticAdapter(items)
        requireView().findViewById<RecyclerView>(R.id.tactic_recycler).adapter =
            viewAdapter
        requireView().findViewById<RecyclerView>(R.id.tactic_recycler).layoutManager =
            layoutManager

        // Any data change event reloads the list from DataManager; the subscription lives until
        // onDestroyView.
        disposable = RxBus.listen(RxEvent.DataChange::class.java).subscribe {
            reloadList()
        }
    }

    override fun onResume() {
        super.onResume()
        reloadList()
    }


    private fun reloadList() {
        val items = DataManager.instance.tactics
        // An empty list shows the empty-state text; otherwise the text is taken out of the layout
        // with GONE.
        if (items.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tactic_empty_text).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tactic_empty_text).visibility =
                View.GONE
        }

        viewAdapter.items.clear()
        viewAdapter.items.addAll(items)
        // The whole grid is redrawn because the list contents are replaced wholesale.
        viewAdapter.notifyDataSetChanged()
    }


    override fun onDestroyView() {
        // Disposed before super so no later event reaches reloadList, whose requireView call would
        // fail once the view is gone.
        disposable.dispose()

        super.onDestroyView()
    }
}
