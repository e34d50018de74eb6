/*
 * Shows the player list in a RecyclerView, with an empty-state text when there are no players.
 * onViewCreated sets up an empty adapter and subscribes to RxBus. reloadList copies DataManager's
 * players into the adapter's own list and redraws it. It runs on every resume and on each
 * DataChange event. The subscription lives from onViewCreated to onDestroyView.
 */
package net.sydelor.androidsoccercenter.player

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

class PlayerFragment : Fragment() {
    lateinit var disposable: Disposable
    private lateinit var viewAdapter: PlayerAdapter
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(activity)
        // The adapter keeps this one list instance, and reloadList changes it in place rather than
        // creating a new adapter.
        viewAdapter = PlayerAdapter(Lists.newArrayList())
        this.view!!.findViewById<RecyclerView>(R.id.player_recycler).adapter = viewAdapter
        this.view!!.findViewById<RecyclerView>(R.id.player_recycler).layoutManager = layoutManager

        // Subscribed once per view creation and disposed with that view in onDestroyView.
        disposable = RxBus.listen(RxEvent.DataChange::class.java).subscribe {
            reloadList()
        }
    }

    /**
     * Reads the players afresh on each call. An empty result shows player_empty_text and still
     * clears the adapter, so old rows disappear.
     */
    private fun reloadList() {
        val players = DataManager.instance.players
        if (players.isEmpty()) {
            view!!.findViewById<TextView>(R.id.player_empty_text).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.player_empty_text).visibility = View.GONE
        }

        // Clearing and then adding replaces the whole contents, so notifyDataSetChanged must
        // redraw every row because no per-item change is reported.
        viewAdapter.items.clear()
        viewAdapter.items.addAll(players)
        viewAdapter.notifyDataSetChanged()
    }

    /**
     * Reloading on resume picks up changes made while another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        reloadList()
    }

    override fun onDestroyView() {
        // Stops reloadList being called after the view is gone, when view!! would throw.
        disposable.dispose()
        super.onDestroyView()
    }

}
