// Stand-in for the UID2 client's identity request (not served): the hashed email it is generated from.
package com.zenlaren.data

sealed class IdentityRequest(val type: String, val value: String) {
    class EmailHash(hash: String) : IdentityRequest("email_hash", hash)
}
