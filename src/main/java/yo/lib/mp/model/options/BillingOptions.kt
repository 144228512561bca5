package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import yo.core.options.OptionsBase
import yo.lib.mp.model.YoModel

/**
 * The billing state among the saved options: the billing model reads and writes it.
 */
object BillingOptions : OptionsBase("billing") {
    override fun doReadJson(json: JsonObject?) {
        YoModel.billingModel.readJson(json)
        // Free status depends on the billing state just read, so it is recomputed straight after.
        YoModel.licenseManager.updateUnlimited()
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        YoModel.billingModel.writeJson(parent)
    }
}
