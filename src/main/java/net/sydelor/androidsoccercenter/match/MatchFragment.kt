/*
 * Shows the stored matches in a RecyclerView and keeps that list current. The list is filled from
 * DataManager on every resume and again whenever a DataChange event arrives on RxBus. That
 * subscription lives from onViewCreated to onDestroyView. reloadList copies the whole list into
 * the adapter and toggles the empty-state text, so onViewCreated must run first to create the
 * adapter.
 */
package net.sydelor.androidsoccercenter.match

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.collect.Lists

import io.reactivex.disposables.Disposable

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.DataManager

class MatchFragment : Fragment() {

    private lateinit var viewAdapter: MatchAdapter
    private lateinit var layoutManager: LinearLayoutManager
    lateinit var disposable: Disposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_match, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(activity)
        // The adapter starts empty; rows appear only once reloadList fills it, first from
        // onResume.
        viewAdapter = MatchAdapter(Lists.newArrayList())
        requireView().findViewById<RecyclerView>(R.id.match_recycler).run {
            adapter = viewAdapter
        }
        // Inside run, layoutManager names the RecyclerView's own property, so the fragment's field
        // has to be reached through this@MatchFragment.
        requireView().findViewById<RecyclerView>(R.id.match_recycler).run { layoutManager = this@MatchFragment.layoutManager }

        // Subscribed once per view creation and disposed with that view in onDestroyView.
        disposable = RxBus.listen(RxEvent.DataChange::class.java).subscribe({
            reloadList()
        })
    }

    private fun reloadList() {
        val list = DataManager.instance.matches

        // The placeholder text shows only for an empty list, but the adapter is still cleared
        // below so rows of deleted matches disappear.
        if (list.isEmpty()) {
            requireView().findViewById<TextView>(R.id.match_empty_text).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.match_empty_text).visibility = View.GONE
        }

        // Items are replaced in place on the same adapter, and notifyDataSetChanged redraws every
        // row because no per-item diff is computed.
        viewAdapter.items.clear()
        viewAdapter.items.addAll(list)
        viewAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()

        reloadList()
    }

    override fun onDestroyView() {
        // Disposing here stops later events from calling reloadList, where requireView would throw
        // once the view is gone.
        disposable.dispose()
        super.onDestroyView()
    }
}
