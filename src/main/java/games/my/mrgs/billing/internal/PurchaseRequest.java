/*
 * Immutable purchase data built around a MyGamesProduct. Instances come only from the builder,
 * whose build() checks the required fields before the private constructor copies every builder
 * field. Product, application id and user id are required. The developer payload is optional but
 * limited in byte length, and all other fields may stay null.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.billing.internal.mygames.MyGamesProduct;

public final class PurchaseRequest {

    private final MyGamesProduct product;
    /**
     * Only applicationId and userId are guaranteed non-empty; the rest keep whatever the builder
     * held, null included.
     */
    private final String applicationId, userId, developerPayload, productDescription, orderId,
            productType, sku, price, productId, carrierId, currency,
            title, description, transactionReceipt;
    /**
     * Set only from the builder and never changed afterwards.
     */
    private boolean subscription;


    /**
     * Each call returns a new, empty builder.
     */
    public static PurchaseRequestBuilder builder(){ return new PurchaseRequestBuilder(); }

    public MyGamesProduct getProduct() {
        return product;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getUserId(){
        return userId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getApplicationId() {return applicationId;}

    public String getSku() {return sku;}

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getDeveloperPayload() {return developerPayload;}

    public String getProductDescription() {return productDescription;}

    public String getTransactionReceipt() { return transactionReceipt;
    }

    public String getProductType() {return productType;}

    public String getOrderId() {return orderId;}

    public boolean isSubscription() {
        return subscription;
    }

    /**
     * Copies field by field, so later builder changes do not affect a built request; the product
     * object itself is shared.
     */
    private PurchaseRequest(PurchaseRequestBuilder builder){
        product = builder.product;
        applicationId = builder.applicationId;
        userId = builder.userId;
        productDescription = builder.productDescription;
        developerPayload = builder.developerPayload;
        orderId = builder.orderId;
        productType = builder.productType;
        sku = builder.sku;
        price = builder.price;
        productId = builder.productId;
        carrierId = builder.carrierId;
        currency = builder.currency;
        title = builder.title;
        description = builder.description;
        transactionReceipt = builder.transactionReceipt;
        subscription = builder.subscription;
    }

    public static class PurchaseRequestBuilder {
        /**
         * Private, so builder() is the only way to get one.
         */
        private PurchaseRequestBuilder(){};
        private MyGamesProduct product;

        private String applicationId, userId, developerPayload, productDescription, orderId,
                productType, sku, price, productId, carrierId, currency, title,
                description, transactionReceipt;
        private boolean subscription;

        public PurchaseRequestBuilder setProduct(MyGamesProduct product) {
            this.product = product;
            return this;
        }

        public PurchaseRequestBuilder setProductId(final String productId) {
            this.productId = productId;
            return this;
        }

        public PurchaseRequestBuilder setPrice(final String price){
            this.price = price;
            return this;
        }

        public PurchaseRequestBuilder setCurrency(final String currency){
            this.currency = currency;
            return this;
        }

        public PurchaseRequestBuilder setSku(final String sku) {
            this.sku = sku;
            return this;
        }

        public PurchaseRequestBuilder setDeveloperPayload(final String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public PurchaseRequestBuilder setProductDescription(final String productDescription){
            this.productDescription = productDescription;
            return this;
        }

        public PurchaseRequestBuilder setProductType(final String productType){
            this.productType = productType;
            return this;
        }

        public PurchaseRequestBuilder setTransactionReceipt(String receipt){
            this.transactionReceipt = receipt;
            return this;
        }

        public PurchaseRequestBuilder setOrderId(String orderId){
            this.orderId = orderId;
            return this;
        }

        public PurchaseRequestBuilder setTitle(String title){
            this.title = title;
            return this;
        }

        public PurchaseRequestBuilder setDescription(String description){
            this.description = description;
            return this;
        }

        public PurchaseRequestBuilder setCarrierId(String carrierId){
            this.carrierId = carrierId;
            return this;
        }

        public PurchaseRequestBuilder setUserId(String userId){
            this.userId = userId;
            return this;
        }

        public PurchaseRequestBuilder setApplicationId(String applicationId){
            this.applicationId = applicationId;
            return this;
        }

        public PurchaseRequestBuilder setSubscription(final boolean isSubscription){
            this.subscription = isSubscription;
            return this;
        }

        public PurchaseRequest build() {
            // Missing required values throw IllegalArgumentException; an oversized payload throws
            // IllegalStateException instead.
            if (product == null) {
                throw new IllegalArgumentException("Product cannot be null.");
            }

            if (applicationId==null||applicationId.length()==0) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }

            if (userId==null||userId.length()==0) {
                throw new IllegalArgumentException("UserId cannot be null or empty.");
            }

            // Checks bytes, not characters, using the platform charset (UTF-8 on Android). For
            // example, 128 two-byte characters give 256 bytes and fail. A null payload passes, and
            // so does an empty one.
            if (developerPayload!=null&&developerPayload.getBytes().length>255) {
                throw new IllegalStateException("developerPayload length exceeded (MAX 255).");
            }

            return new PurchaseRequest(this);
        }


    }

}
