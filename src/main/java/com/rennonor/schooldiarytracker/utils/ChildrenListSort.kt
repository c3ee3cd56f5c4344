/*
 * Returns a new list of children ordered by first name, ignoring letter case.
 */
package com.rennonor.schooldiarytracker.utils

import com.rennonor.schooldiarytracker.models.ChildrenModel
import java.util.Locale

object ChildrenListSort {

    fun sortChildrenList(childrenList: List<ChildrenModel>) : List<ChildrenModel> {
        // Children with the same lowercased first name keep their input order, because sortedBy is
        // stable.
        return ArrayList(childrenList.sortedBy { it.firstName.lowercase(Locale.getDefault()) })
    }
}
