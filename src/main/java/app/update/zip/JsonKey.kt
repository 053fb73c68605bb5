package app.update.zip

/** The JSON key of a model field, where it differs from the property name. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonKey(val value: String)
