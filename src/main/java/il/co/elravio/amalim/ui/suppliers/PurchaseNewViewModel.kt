package il.co.elravio.amalim.ui.suppliers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.db.StockRow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel לקבלת-סחורה: ספק + סניף, רשימת שורות שנאספות בבורר, הזנת כמות ועלות-ליחידה לכל
 * שורה, הערה. שמירה דרך `SuppliersRepo.receive`.
 *
 * **טעינת מלאי לבורר**: [branchFlow] מוזן (אתחול + [selectBranch]) והופך ל-flatMapLatest על
 * `stockRows` של הקטלוג — כל שינוי-סניף טוען מחדש את רשימת הפריטים.
 *
 * אחרי הצלחה — `doneWarnings` נשמרות במצב ה-UI.
 */
class PurchaseNewViewModel(
    private val graph: AppGraph,
    presetSupplierId: String?,
) : ViewModel() {

    private val _ui = MutableStateFlow(
        PurchaseNewUi(supplierId = presetSupplierId, supplierLocked = presetSupplierId != null),
    )
    val ui: StateFlow<PurchaseNewUi> = _ui

    // הסניף הנבחר; מזין את טעינת המלאי לבורר.
    private val branchFlow = MutableStateFlow<String?>(null)

    init {
        viewModelScope.launch {
            graph.session.session.collect { s ->
                if (s == null) return@collect
                _ui.update { it.copy(isManager = s.isManager) }
                // Only the first session sets the branch; a later session update never overrides a
                // branch the user already picked.
                if (branchFlow.value == null) selectBranch(s.activeBranchId)
            }
        }
        viewModelScope.launch {
            graph.suppliers.suppliers().collect { list ->
                _ui.update { it.copy(suppliers = list) }
            }
        }
        viewModelScope.launch {
            graph.catalog.branches().collect { list ->
                _ui.update { it.copy(branches = list) }
            }
        }
        viewModelScope.launch {
            graph.catalog.components().collect { list ->
                _ui.update { it.copy(components = list) }
            }
        }
        viewModelScope.launch {
            // flatMapLatest cancels the previous branch's stock query, so rows from an old branch
            // cannot overwrite the current one. A null branch shows an empty list.
            branchFlow.flatMapLatest { branchId ->
                if (branchId == null) flowOf<List<StockRow>>(emptyList()) else graph.catalog.stockRows(branchId)
            }.collect { list ->
                _ui.update { it.copy(rows = list) }
            }
        }
        viewModelScope.launch {
            graph.connectivity.online.collect { online ->
                _ui.update { it.copy(online = online) }
            }
        }
    }

    fun selectSupplier(id: String) =
        _ui.update { it.copy(supplierId = id, errorRes = null) }

    fun selectBranch(id: String) {
        // The branch flow is updated first so that the stock list reloads; the UI state then
        // records the same id and clears the error.
        branchFlow.value = id
        _ui.update { it.copy(branchId = id, errorRes = null) }
    }

    fun openPicker() = _ui.update { it.copy(pickerOpen = true) }

    fun closePicker() = _ui.update { it.copy(pickerOpen = false) }

    /** קובע/מקדם שורה לפי productId וסוגר את הבורר. */
    fun pick(row: StockRow) = _ui.update {
        // Picking the same product again goes through PurchaseMath.add with the existing lines
        // rather than appending blindly.
        it.copy(
            lines = PurchaseMath.add(
                it.lines, row.product.id, row.product.displayName, row.product.cost,
            ),
            pickerOpen = false,
            errorRes = null,
        )
    }

    /** מעדכן כמות שלמה. */
    fun setQty(productId: String, qty: Int) = _ui.update {
        it.copy(lines = PurchaseMath.setQty(it.lines, productId, qty), errorRes = null)
    }

    /** מעדכן עלות-ליחידה. */
    fun setCost(productId: String, cost: Long?) = _ui.update {
        it.copy(lines = PurchaseMath.setCost(it.lines, productId, cost), errorRes = null)
    }

    /** מסיר שורה. */
    fun removeLine(productId: String) = _ui.update {
        it.copy(lines = PurchaseMath.remove(it.lines, productId), errorRes = null)
    }

    fun setNote(v: String) = _ui.update { it.copy(note = v) }

    fun submit() {
        // Snapshot taken once; the coroutine below uses this state, so edits made while the
        // request is in flight are not sent and do not change the warnings.
        val s = _ui.value
        if (!s.canSubmit) return
        // canSubmit passed, but the ids are read again here so that a null id still stops the
        // send.
        val supplierId = s.supplierId ?: return
        val branchId = s.branchId ?: return
        // busy is set before launching, so the UI can block a second submit while the
        // request runs.
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                val response = graph.suppliers.receive(
                    supplierId = supplierId,
                    branchId = branchId,
                    note = s.note.trim().takeIf { it.isNotEmpty() },
                    lines = PurchaseMath.toInputs(s.lines),
                )
                // שמות הפריטים לפי מזהה, להצגת האזהרות.
                val nameById = s.rows.associate { it.product.id to it.product.displayName }
                val warnings = PurchaseMath.warningsOf(
                    response.warnings, s.lines, nameById,
                )
                _ui.update { it.copy(busy = false, doneWarnings = warnings) }
            } catch (e: Exception) {
                // Any exception clears busy and maps to an error resource, and the lines
                // stay as they were so the user can retry.
                _ui.update { it.copy(busy = false, errorRes = purchaseErrorRes(e)) }
            }
        }
    }
}
