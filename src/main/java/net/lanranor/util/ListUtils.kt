/*
 * Builds a new mutable list of the elements that pass the predicate, in their original order, and
 * leaves the input list unchanged.
 */
package net.lanranor.util

object ListUtils {
    fun <T>filter(list: List<T>, predicate: (T) -> Boolean): MutableList<T> {
        val filteredList = mutableListOf<T>()
        list.forEach {
            if (predicate(it))
                filteredList.add(it)
        }
        return filteredList
    }
}
