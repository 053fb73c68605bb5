/*
 * Gathers the client's shared helpers in one object. dispatch posts work to the main looper,
 * callService turns a failing or null call into a default, and the getters read optional JSON
 * values. parseObject builds a model by reflection: it matches each primary-constructor parameter
 * to the property of the same name and reads the key from @JsonKey on its backing field, or the
 * property name. toJsonElement goes the other way, and nested objects and object lists recurse
 * through the same two functions.
 */
package app.connection.service

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.update.zip.JsonKey
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The client's helpers: running callbacks on the main thread, guarding service calls, and reading and
 * writing the models as JSON (keys from @JsonKey, else the property name).
 */
object CommandDispatcher {
    /**
     * Lazy, so the Handler is made on first dispatch; binding it to the main looper lets any
     * thread post to it.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs block on the main thread, after the current work. */
    fun dispatch(block: () -> Unit) {
        mainHandler.post(block)
    }

    fun runOnCallbackThread(block: () -> Unit) = dispatch(block)

    /** Runs block; a failure or null is logged (and handed to onError) and gives default. */
    fun <T> callService(owner: Any, default: T, onError: ((Throwable) -> Unit)?, block: () -> T?): T =
        try {
            // A null from block also yields default, and without logging: with default false, a
            // block returning null gives false.
            block() ?: default
        } catch (e: Exception) {
            Log.e("[Ignite Services SDK]", "$owner: call failed", e)
            // onError receives the exception after it has been logged under the owner's toString.
            onError?.invoke(e)
            default
        }

    /**
     * isNull is true both for a missing key and for JSON null, so {} and {"k":null} both give
     * null. Other values go through the coercing getters, which throw JSONException when a value
     * cannot be converted, e.g. getInt on "abc".
     */
    fun getNullableString(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.getString(key)
    fun getNullableInt(json: JSONObject, key: String): Int? = if (json.isNull(key)) null else json.getInt(key)
    fun getNullableDouble(json: JSONObject, key: String): Double? = if (json.isNull(key)) null else json.getDouble(key)
    fun getNullableBoolean(json: JSONObject, key: String): Boolean? = if (json.isNull(key)) null else json.getBoolean(key)
    fun getStringOrNull(json: JSONObject, key: String) = getNullableString(json, key)
    fun getIntOrNull(json: JSONObject, key: String) = getNullableInt(json, key)
    fun getDoubleOrNull(json: JSONObject, key: String) = getNullableDouble(json, key)
    fun getBooleanOrNull(json: JSONObject, key: String) = getNullableBoolean(json, key)

    /**
     * Null when the key is missing or not an array. Each item is read with getString or getInt, so
     * one bad item throws.
     */
    fun getStringList(json: JSONObject, key: String): List<String>? =
        json.optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getString(it) } }

    fun getIntList(json: JSONObject, key: String): List<Int>? =
        json.optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getInt(it) } }

    /**
     * Each extension form compiles to the same JVM signature as its two-argument function above,
     * so it needs its own JvmName.
     */
    @JvmName("getNullableStringOf") fun JSONObject.getNullableString(key: String) = getNullableString(this, key)
    @JvmName("getNullableIntOf") fun JSONObject.getNullableInt(key: String) = getNullableInt(this, key)
    @JvmName("getNullableDoubleOf") fun JSONObject.getNullableDouble(key: String) = getNullableDouble(this, key)
    @JvmName("getNullableBooleanOf") fun JSONObject.getNullableBoolean(key: String) = getNullableBoolean(this, key)
    @JvmName("getStringOrNullOf") fun JSONObject.getStringOrNull(key: String) = getNullableString(this, key)
    @JvmName("getIntOrNullOf") fun JSONObject.getIntOrNull(key: String) = getNullableInt(this, key)
    @JvmName("getDoubleOrNullOf") fun JSONObject.getDoubleOrNull(key: String) = getNullableDouble(this, key)
    @JvmName("getBooleanOrNullOf") fun JSONObject.getBooleanOrNull(key: String) = getNullableBoolean(this, key)
    @JvmName("getStringListOf") fun JSONObject.getStringList(key: String) = getStringList(this, key)
    @JvmName("getIntListOf") fun JSONObject.getIntList(key: String) = getIntList(this, key)
    fun String.parseJsonAs(klass: KClass<*>) = parseObject(this, klass)

    /** Builds klass from a JSON object through its primary constructor. */
    fun parseObject(json: String, klass: KClass<*>): Any {
        val o = JSONObject(json)
        val properties = klass.memberProperties
        val constructor = klass.primaryConstructor ?: throw JSONException("Unable to parse json")
        val arguments = constructor.parameters.map { param ->
            val property = properties.firstOrNull { it.name == param.name } ?: return@map null
            val key = property.javaField?.getAnnotation(JsonKey::class.java)?.value ?: property.name
            val type = property.returnType
            // Order matters. Exact non-null types are read first and throw JSONException on a
            // missing key; only after them may a nullable property get null. For progress: Int?,
            // {"progress":null} gives null, while {"progress":"7"} reaches getInt below and gives
            // 7.
            when {
                type == String::class.createType() -> o.getString(key)
                type == Int::class.createType() -> o.getInt(key)
                type == Double::class.createType() -> o.getDouble(key)
                type == Boolean::class.createType() -> o.getBoolean(key)
                type.isMarkedNullable && o.isNull(key) -> null
                type.withNullability(false) == String::class.createType() -> o.getString(key)
                type.withNullability(false) == Int::class.createType() -> o.getInt(key)
                type.withNullability(false) == Double::class.createType() -> o.getDouble(key)
                type.withNullability(false) == Boolean::class.createType() -> o.getBoolean(key)
                type.jvmErasure.java.isAssignableFrom(List::class.java) -> {
                    // The element class comes from the getter's generic return type, where
                    // List<Int> shows Integer. When it is not a plain class, item is null and the
                    // items are read as strings; a missing list key gives null.
                    val item = (property.javaGetter?.genericReturnType as? ParameterizedType)
                        ?.actualTypeArguments?.first() as? Class<*>
                    when (item) {
                        null, String::class.java -> getStringList(o, key)
                        Integer::class.java -> getIntList(o, key)
                        else -> o.optJSONArray(key)?.let { a ->
                            (0 until a.length()).map { parseObject(a.getJSONObject(it).toString(), item.kotlin) }
                        }
                    }
                }
                else -> parseObject(o.getJSONObject(key).toString(), type.jvmErasure)
            }
        }
        // Arguments are passed by position, in constructor parameter order.
        return constructor.call(*arguments.toTypedArray())
    }

    fun fromJson(json: String, clazz: KClass<*>) = parseObject(json, clazz)

    fun fromJsonValue(json: String, klass: KClass<*>) = parseObject(json, klass)

    /** Writes value (an instance of klass) as a JSON object. */
    fun toJsonElement(value: Any, klass: KClass<*>): JSONObject {
        val o = JSONObject()
        // Only the class's own properties with a backing field are written, while parseObject also
        // sees inherited ones.
        for (property in klass.declaredMemberProperties) {
            val field = property.javaField ?: continue
            val v = property.getter.call(value)
            val key = field.getAnnotation(JsonKey::class.java)?.value ?: property.name
            // Lists keep null and scalar items and write any other item as an object. Nested
            // values use their runtime class, not a declared one.
            o.put(
                key,
                when (v) {
                    // A null value is written as JSONObject.NULL, so the key stays in the output.
                    null -> JSONObject.NULL
                    is String, is Number, is Boolean -> v
                    is List<*> -> JSONArray(v.map { if (it == null || it is String || it is Number || it is Boolean) it else toJsonElement(it, it::class) })
                    else -> toJsonElement(v, v::class)
                },
            )
        }
        return o
    }

    fun toJsonValue(value: Any, klass: KClass<*>) = toJsonElement(value, klass)

    /**
     * Reified, so T::class is known at the call site. Only JSONException gives null; any other
     * exception from parsing passes through.
     */
    inline fun <reified T : Any> String.toJson(): T? = try {
        parseObject(this, T::class) as T
    } catch (e: JSONException) {
        null
    }
}
