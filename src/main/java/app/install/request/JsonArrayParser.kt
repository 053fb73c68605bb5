/*
 * Builds ApplicationRequestData objects from a JSONArray of JSON objects by reflection, with no
 * hand-written mapping per field. parse walks the array lazily and, for each element, fills the
 * primary constructor's parameters in order; parameterValue links each parameter to the property
 * of the same name and its JSON key; propertyValue reads the value by the property's declared
 * type. Lists go to listValue, and nested objects go to JsonValueConverter.parseObject. A missing
 * key for a non-nullable field surfaces as a JSONException from org.json.
 */
package app.install.request

import app.update.zip.JsonKey
import app.connection.service.CommandDispatcher as JsonValueConverter
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

class JsonArrayParser(private val jsonArray: JSONArray) {
    /**
     * The sequence is lazy, so no element is parsed until the caller iterates, and any
     * JSONException is thrown at that point during iteration rather than here.
     */
    fun parse(): Sequence<ApplicationRequestData> {
        return sequence {
            val size = jsonArray.length()

            if (size > 0) {
                for (i in 0 until size) {
                    // getJSONObject throws JSONException if the element is not an object, and the
                    // round trip through a string gives each constructor call its own JSONObject.
                    val jsonContent = jsonArray.getJSONObject(i).toString()
                    val json = JSONObject(jsonContent)

                    val constructor = ApplicationRequestData::class.primaryConstructor

                    // Values are produced in constructor parameter order, which is the order that
                    // call expects for the spread array.
                    val parameters = constructor?.parameters?.map { parameter ->
                        parameterValue(json, parameter)
                    }
                    val finalParameters = parameters?.toTypedArray() ?: arrayOf()
                    // If the class has no primary constructor, constructor is null, the safe call
                    // yields null and the JSONException is thrown.
                    constructor?.call(*finalParameters)
                        ?.let { yield(it) }
                        ?: throw JSONException("Unable to parse json")
                }
            }
        }
    }

    private fun parameterValue(json: JSONObject, parameter: KParameter): Any? {
        // A parameter with no property of the same name gets null, which the constructor call
        // accepts only if that parameter is nullable.
        val property = ApplicationRequestData::class.memberProperties
            .firstOrNull { it.name == parameter.name } ?: return null

        // The JSON key comes from the JsonKey annotation, falling back to the property name
        val jsonKey = property.javaField
            ?.getAnnotation(JsonKey::class.java)?.value
            ?: property.name

        // For example, a property `@JsonKey("pkg") val packageName: String` is read as
        // json.getString("pkg"), and the same property without the annotation is read under
        // "packageName".
        return propertyValue(json, property, jsonKey)
    }

    private fun propertyValue(
        json: JSONObject,
        property: KProperty1<ApplicationRequestData, *>,
        jsonKey: String
    ): Any? = when (property.returnType) {
        Boolean::class.createType() -> json.getBoolean(jsonKey)
        Int::class.createType() -> json.getInt(jsonKey)
        String::class.createType() -> json.getString(jsonKey)
        Double::class.createType() -> json.getDouble(jsonKey)

        // The nullable forms delegate to JsonValueConverter, so that a missing or null key can map
        // to null instead of failing.
        String::class.createType(nullable = true) ->
            JsonValueConverter.getNullableString(json, jsonKey)

        Int::class.createType(nullable = true) ->
            JsonValueConverter.getNullableInt(json, jsonKey)

        Double::class.createType(nullable = true) ->
            JsonValueConverter.getNullableDouble(json, jsonKey)

        Boolean::class.createType(nullable = true) ->
            JsonValueConverter.getNullableBoolean(json, jsonKey)

        else -> {
            // This branch is taken when the erased property class is List or a supertype of it;
            // otherwise the value is read as a nested object.
            if (property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                listValue(json, property, jsonKey)
            } else json
                .takeIf { !it.isNull(jsonKey) }
                ?.getJSONObject(jsonKey)
                ?.toString()
                ?.let { JsonValueConverter.parseObject(it, property.returnType.jvmErasure) }
        }
    }

    private fun listValue(
        json: JSONObject,
        property: KProperty1<ApplicationRequestData, *>,
        jsonKey: String
    ): Any? {
        // The Java getter's generic return type keeps the element type that jvmErasure drops, for
        // example String in List<String>.
        val returnType = property.javaGetter?.genericReturnType
        if (returnType is ParameterizedType) {
            val returnClass = returnType.actualTypeArguments
                .first() as Class<*>

            return when {
                returnClass.isAssignableFrom(String::class.java) -> JsonValueConverter.getStringList(json, jsonKey)
                // Generic arguments are boxed, so Int elements are compared against
                // java.lang.Integer, which javaObjectType supplies.
                returnClass.isAssignableFrom(Int::class.javaObjectType) -> JsonValueConverter.getIntList(json, jsonKey)
                else -> {
                    // optJSONArray returns null when the key is absent or not an array, and the
                    // property is then set to null.
                    json.optJSONArray(jsonKey)
                        ?.let { jsonArray ->

                            val list = mutableListOf<Any?>()
                            for (i in 0 until jsonArray.length()) {
                                // Every item must be a JSON object, because getJSONObject throws
                                // JSONException on strings or numbers here.
                                val itemJsonString = jsonArray
                                    .getJSONObject(i)
                                    .toString()

                                val nonString =
                                    JsonValueConverter.parseObject(itemJsonString, returnClass.kotlin)
                                list.add(nonString)
                            }
                            list
                        }
                }
            }
        } else return null
    }
}
