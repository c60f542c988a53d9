/*
 * Three failure reasons for the lists screen: loading, saving and deleting.
 */
package com.miritec.pa.lists

/** Why the lists screen is empty or failed; null means all is fine. */
enum class ListProblem {
    UNREADABLE, // couldn't load the lists
    NOT_SAVED,  // a change could not be saved
    NOT_DELETED // something could not be deleted
}
