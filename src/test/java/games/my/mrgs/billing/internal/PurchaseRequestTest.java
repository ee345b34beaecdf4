/*
 * Checks that PurchaseRequest's builder copies its fields into the request and rejects incomplete
 * or oversized input.
 */
package games.my.mrgs.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import games.my.mrgs.billing.internal.mygames.MyGamesProduct;

import org.junit.Test;

public class PurchaseRequestTest {
    /**
     * A builder with every field that build requires.
     */
    private static PurchaseRequest.PurchaseRequestBuilder complete() {
        return PurchaseRequest.builder().setProduct(new MyGamesProduct())
                .setApplicationId("app").setUserId("user").setSku("gems_100");
    }

    @Test
    public void buildCopiesTheBuildersFields() {
        // A payload of 255 characters is still accepted.
        PurchaseRequest.PurchaseRequestBuilder builder = complete().setDeveloperPayload("x".repeat(255));
        PurchaseRequest request = builder.build();
        // Changing the builder after build leaves the built request unchanged.
        builder.setSku("other");
        assertEquals("gems_100", request.getSku());
        assertEquals("user", request.getUserId());
    }

    @Test
    public void buildRejectsMissingFieldsAndLongPayloads() {
        assertThrows(IllegalArgumentException.class, () -> complete().setProduct(null).build());
        assertThrows(IllegalArgumentException.class, () -> complete().setApplicationId("").build());
        assertThrows(IllegalArgumentException.class, () -> complete().setUserId("").build());
        // One character more, 256, fails with IllegalStateException, while the missing fields
        // above fail with IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> complete().setDeveloperPayload("x".repeat(256)).build());
    }
}
