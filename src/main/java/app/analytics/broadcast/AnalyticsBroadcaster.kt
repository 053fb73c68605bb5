/*
 * Turns one analytics event into a JSON string and broadcasts it to the app that hosts the remote
 * install service. The single method builds an AnalyticsEvent from the caller's type and payload
 * plus this app's package name. It then walks the event's declared properties by reflection,
 * choosing a JSON encoding for each property type. The object keeps no state between calls.
 */
package app.analytics.broadcast

import android.content.Context
import android.content.Intent
import app.connection.service.CommandDispatcher
import app.update.zip.JsonKey
import com.welsavel.ignite.cl.aidl.internal.models.AnalyticsEvent
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONObject

object AnalyticsBroadcaster
{
    // Builds a JSON object from every declared property of an AnalyticsEvent and broadcasts it to
    // the client-data action as a single string extra, addressed to the install service's app
    // (found as connect finds it). With no service app installed, nothing is sent.
    fun sendAnalyticsEvent(context: Context, eventType: Int, payload: String?) {
        Intent().apply {
            action = "com.welsavel.ignite.service.action.CLIENT_DATA"
            // The elvis return exits sendAnalyticsEvent itself, so the also block with
            // sendBroadcast never runs when no service resolves. When several services match, the
            // first one in the query result is used.
            setPackage(
                context.packageManager
                    .queryIntentServices(Intent("com.welsavel.ignite.cl.IgniteRemoteService"), 0)
                    .firstOrNull()?.serviceInfo?.packageName ?: return
            )
            val packageName = context.packageName
            val event = AnalyticsEvent(eventType, packageName, payload = payload)
            val json = JSONObject()
            val analyticsEventClass = AnalyticsEvent::class
            analyticsEventClass.declaredMemberProperties.forEach { prop ->
                val value = prop.call(event)
                // The JsonKey annotation on the backing field overrides the property name
                val key = prop.javaField?.getAnnotation(JsonKey::class.java)?.value ?: prop.name
                // Only these exact scalar types, nullable or not, are put as they are. For
                // example, a String? property holding null goes to put unchanged, and org.json
                // then removes the key instead of writing null. A Long or Float property fails
                // this test and falls to the last branch.
                if (prop.returnType == Boolean::class.createType() ||
                    prop.returnType == Int::class.createType() ||
                    prop.returnType == String::class.createType() ||
                    prop.returnType == Double::class.createType() ||
                    prop.returnType == Boolean::class.createType(nullable = true) ||
                    prop.returnType == String::class.createType(nullable = true) ||
                    prop.returnType == Int::class.createType(nullable = true) ||
                    prop.returnType == Double::class.createType(nullable = true)
                ) {
                    json.put(key, value)
                } else if (prop.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                    // Reads the element type from the Java getter's generic signature, because the
                    // erased Kotlin class no longer carries it. If there is no getter or it is not
                    // parameterized, the property is left out of the JSON.
                    val listReturnedType = (prop.javaGetter?.genericReturnType as? ParameterizedType)
                        ?.actualTypeArguments

                    listReturnedType?.let { typeArguments ->
                        val type = typeArguments.first() as Class<*>
                        if (type.isAssignableFrom(String::class.java)
                            || type.isAssignableFrom(Int::class.java)
                        ) {
                            json.put(key, value)
                        } else {
                            // Both branches store the list object itself; this one only casts the
                            // value to List first.
                            json.put(key, (value as List<*>))

                        }
                    }

                } else {
                    if(value == null){
                        // Here a null becomes an explicit JSON null, unlike in the scalar branch,
                        // so properties of other types always appear as keys.
                        json.put(key, JSONObject.NULL)
                    } else {
                        json.put(key, CommandDispatcher.toJsonElement(value, prop.returnType.jvmErasure))
                    }
                }
            }
            putExtra(
                "com.dt.ignite.service.extras.ANALYTICS_EVENT",
                json.toString()
            )
        }.also { context.sendBroadcast(it) }
    }
}
