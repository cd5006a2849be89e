/*
 * Tells which branch modal is open: one for a new branch, or a rename of a given branch.
 */
package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.data.api.BranchDto

/** The modal for adding or renaming a branch. */
sealed interface BranchDialog {
    data object New : BranchDialog
    data class Rename(val branch: BranchDto) : BranchDialog
}
