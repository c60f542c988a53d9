/*
 * Enumerates the outcomes of running a PhoneAction. ActionRunner picks among them by how far it
 * got: saved or launched, handed to a screen, or one of the distinct failures.
 */
package com.miritec.pa.actions

enum class ActionStatus {
    WAITING,

    /** Executed: the action was started or saved. */
    DONE,

    /** Handed to a system app for the human's tap. */
    HANDED,

    UNCONFIRMED,

    DISMISSED,

    /** No app the action can use. */
    NO_APP,

    /** The action names an app no label of the installed set matches. */
    NOT_FOUND,

    /** The action names an app that more than one installed label matches. */
    SEVERAL,

    /** The contact has no usable number for this action. */
    NO_NUMBER,

    /** The action could not be carried out. */
    FAILED,
}
