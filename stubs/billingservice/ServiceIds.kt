// Stand-in for the billing library's ids of the store billing services whose purchases come signed.
package billingservice

object ServiceIds {
    fun primary(): String = "store_primary"

    fun secondary(): String = "store_secondary"
}
