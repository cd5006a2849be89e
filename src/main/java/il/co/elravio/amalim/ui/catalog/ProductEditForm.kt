package il.co.elravio.amalim.ui.catalog

// Add/Edit product form state. Seed values capture what the product held when
// the edit form loaded, shown as a "current" reference under price/cost.
data class ProductEditForm(
        val ready: Boolean = false, // existing product loaded
        val notFound: Boolean = false, // edited id not found
        val kind: String? = null,
        val name: String = "",
        val grade: String = "",
        val price: Long? = null,
        val cost: Long? = null,
        val costBlank: Boolean = true, // blank cost field means "not tracked"
        val seedPrice: Long? = null, // "current ..." reference line
        val seedCost: Long? = null,
        val active: Boolean = true,
        val components: List<ComponentLine> = emptyList(),
        val showPicker: Boolean = false, // component product picker sheet
        val confirmDeactivate: Boolean = false,
        val busy: Boolean = false,
        val errorRes: Int? = null,
        val submitted: Boolean = false, // read-side error gating
        val done: Boolean = false,
)
