/*
 * Fills an id-to-name map from one coroutine launched at construction: first the session user,
 * then, for managers only, the admin user list merged over it.
 */
package il.co.elravio.amalim.ui.sales

import il.co.elravio.amalim.AppGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Resolves a worker id to a display name: the worker always sees their own
 * name, and managers also get the whole user list; for a non-manager the
 * lookup is not attempted.
 */
class WorkerNames(
    graph: AppGraph,
    scope: CoroutineScope,
) {
    private val _names = MutableStateFlow<Map<String, String>>(emptyMap())
    val names: StateFlow<Map<String, String>> = _names

    init {
        scope.launch {
            // Without a session the map stays empty.
            val me = graph.session.sessionOnce() ?: return@launch
            // Observers get the own name before the user list call returns.
            _names.value = mapOf(me.userId to me.displayName)
            if (!me.isManager) return@launch
            // If the users call fails, only the own name remains; fetched names replace same-id
            // entries.
            runCatching { graph.admin.users() }
                .getOrNull()
                ?.let { users ->
                    _names.update { it + users.associate { u -> u.id to u.displayName } }
                }
        }
    }
}
