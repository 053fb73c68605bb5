/*
 * Three nullable consent flags, all null by default; as a data class, equality compares each flag.
 */
package mobi.renreria.sdk.internal.adapter

data class Privacy(
  val gdprConsent: Boolean? = null,
  val underAgeOfConsent: Boolean? = null,
  val ccpaDoNotSell: Boolean? = null
)
