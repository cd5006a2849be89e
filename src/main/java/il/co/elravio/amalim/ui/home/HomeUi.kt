/*
 * Immutable home screen state whose defaults describe an online, loading screen with no user,
 * branches or queued sales.
 */
package il.co.elravio.amalim.ui.home

import il.co.elravio.amalim.data.api.DailyReport
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.ui.components.Load

data class HomeUi(
    val displayName: String = "",
    val isManager: Boolean = false,
    val activeBranchId: String? = null,
    val branches: List<BranchEntity> = emptyList(),
    val today: Load<DailyReport> = Load.Loading,
    val stale: Boolean = false,
    val queuedCount: Int = 0,
    val queuedTotal: Long = 0,
    val failedCount: Int = 0,
    val online: Boolean = true,
) {
    /**
     * Null when no branch's id equals activeBranchId, including when that id is null or branches
     * is empty.
     */
    val branchName: String?
        get() = branches.firstOrNull { it.id == activeBranchId }?.name
}
