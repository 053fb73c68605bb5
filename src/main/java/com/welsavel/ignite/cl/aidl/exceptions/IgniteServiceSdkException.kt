/*
 * An Exception subclass that carries only a message string.
 */
package com.welsavel.ignite.cl.aidl.exceptions

class IgniteServiceSdkException(message: String) : Exception(message)
