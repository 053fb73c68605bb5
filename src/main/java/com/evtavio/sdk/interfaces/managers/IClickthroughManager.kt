/*
 * Holds a mutable list of listeners, each given a nullable clickthrough string.
 */
package com.evtavio.sdk.interfaces.managers

interface IClickthroughManager {
    var onClickthroughPerformed: MutableList<(String?) -> Unit>
}
