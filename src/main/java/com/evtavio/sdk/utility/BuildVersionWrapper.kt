/*
 * Declares no members, so it holds no state and does nothing.
 */
package com.evtavio.sdk.utility

class BuildVersionWrapper
