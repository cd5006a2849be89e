/*
 * Reads pass straight through from the graph's sales, drain and connectivity objects, and actions
 * call back into them, with writes launched in the view model scope.
 */
package il.co.elravio.amalim.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.db.OutboxEntity
import il.co.elravio.amalim.data.outbox.DrainStatus
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Queued sales + drain status + connectivity for the outbox screen. */
class OutboxViewModel(private val graph: AppGraph) : ViewModel() {

    /**
     * Null until the first emission, so the screen can tell not-loaded from an empty queue; the
     * map only widens the type for that initial value. Collection stops 5 seconds after the last
     * subscriber leaves.
     */
    val rows: StateFlow<List<OutboxEntity>?> =
        graph.sales.allQueued()
            .map<List<OutboxEntity>, List<OutboxEntity>?> { it }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val status: StateFlow<DrainStatus> = graph.drain.status
    val online = graph.connectivity.online

    fun sendNow() = graph.connectivity.requestNow()

    fun requeue(id: String) {
        viewModelScope.launch { graph.sales.requeue(id) }
    }

    fun discard(id: String) {
        viewModelScope.launch { graph.sales.discardQueued(id) }
    }
}
