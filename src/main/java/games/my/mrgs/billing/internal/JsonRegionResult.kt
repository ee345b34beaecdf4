/*
 * Holds a region-availability answer parsed from a JSON object. Its three fields are read eagerly
 * at construction, and the object itself is kept for getJson and toString.
 */
package games.my.mrgs.billing.internal

import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionResult
import org.json.JSONObject

internal class JsonRegionResult(
    private val json: JSONObject,
) : MRGSMyGamesBillingRequestRegionResult {

    /**
     * getBoolean and getString throw JSONException when a key is missing or its value cannot be
     * converted. An incomplete object therefore fails construction rather than a later getter.
     */
    private val available: Boolean = json.getBoolean("available")

    private val countryCode: String = json.getString("countryCode")

    private val decisionSource: String = json.getString("decisionSource")

    fun getJson(): JSONObject {
        return json
    }

    override fun getAvailabilityDecision(): MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision {
        // Only the exact values "store" and "customStore" are recognized. Any other
        // decisionSource, including an empty one, yields GEO_IP.
        return when {
            decisionSource == "store" -> {
                MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.STORE
            }

            decisionSource == "customStore" -> {
                MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.CUSTOM_STORE
            }

            else -> {
                MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.GEO_IP
            }
        }
    }

    override fun getCountryCode(): String {
        return countryCode
    }

    override fun isAvailable(): Boolean {
        return available
    }

    override fun toString(): String {
        return "MRGSMyGamesBillingRequestRegionResult$json"
    }
}
