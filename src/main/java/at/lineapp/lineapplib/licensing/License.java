/*
 * Holds a product license: the device id, booking code and product are set locally, while the
 * checksum and the three timestamps are filled by Gson from JSON under the annotated key names.
 * update() copies exactly those four server fields from a parsed License into this one. The string
 * getters turn null into an empty string, and they lowercase and trim the id and code, so
 * LicenseManager.isValid() builds its signed payload from normalised values.
 */
package at.lineapp.lineapplib.licensing;

import at.lineapp.lineapplib.Product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class License {

    @Expose
    @SerializedName("check")
    private String checksum = "";

    @Expose
    @SerializedName("last_activation")
    private Long lastActivation;

    @Expose
    @SerializedName("valid_from")
    private Long validFrom;

    @Expose
    @SerializedName("valid_to")
    private Long validTo;

    private String bookingCode;
    private String deviceId;
    private Product product;

    public License(Product product) {
        this.product = product;
    }

    /**
     * Runs on a background thread. The listener receives null if the request or the parsing fails,
     * and this license changes only when parsing succeeds.
     */
    public void activate(LicenseManager.ILicenseListener listener) {
        LicenseManager.activate(this, listener);
    }

    public String bookingCode() {
        // Returns the normalised form used in the signed payload; for example " AB12 " becomes
        // "ab12", and null gives "".
        return this.bookingCode == null ? "" : this.bookingCode.toLowerCase().trim();
    }

    public void bookingCode(String value) {
        this.bookingCode = value;
    }

    public String checksum() {
        return this.checksum == null ? "" : this.checksum;
    }

    public void checksum(String value) {
        this.checksum = value;
    }

    public String deviceId() {
        return this.deviceId == null ? "" : this.deviceId.toLowerCase().trim();
    }

    public void deviceId(String value) {
        this.deviceId = value;
    }

    public boolean isValid() {
        return LicenseManager.isValid(this);
    }

    public Long lastActivation() {
        return this.lastActivation;
    }

    public void lastActivation(Long value) {
        this.lastActivation = value;
    }

    public Product product() {
        return product;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the normalised getter values, so an unset id shows as
        // "null".
        return "id=" + deviceId + ", code=" + bookingCode + ", lastActivation=" + lastActivation + ", validFrom=" + validFrom + ", validTo=" + validTo + ", checksum=" + checksum;
    }

    public String type() {
        return this.product == null ? "" : this.product.toString().toLowerCase();
    }

    /**
     * Overwrites only the server-supplied fields, null values included; deviceId, bookingCode and
     * product keep their local values.
     */
    public void update(License other) {
        this.checksum = other.checksum;
        this.lastActivation = other.lastActivation;
        this.validFrom = other.validFrom;
        this.validTo = other.validTo;
    }

    public Long validFrom() {
        return this.validFrom;
    }

    public void validFrom(Long value) {
        this.validFrom = value;
    }

    public Long validTo() {
        return this.validTo;
    }

    public void validTo(Long value) {
        this.validTo = value;
    }

}
