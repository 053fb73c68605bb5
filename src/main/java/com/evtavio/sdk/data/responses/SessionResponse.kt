package com.evtavio.sdk.data.responses

//this model class is used as response model for calling session api
data class SessionResponse(
    val session: Session
)
