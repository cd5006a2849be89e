/*
 * Bundles the session, branch list, failed count and online flag into one immutable value.
 */
package il.co.elravio.amalim.ui.home

import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.session.UserSession

internal data class Base(
    val session: UserSession?,
    val branches: List<BranchEntity>,
    val failed: Int,
    val online: Boolean,
)
