package app.model;

/**
 * The products that an account can hold an access to, by the code the server gives them.
 */
public enum ProductType {
    VETANATOMY("vet-anatomy"),
    ANATOMY("anatomy"),
    RADIOLOGY("radiology"),
    CASES("cases"),
    QUIZ("quiz"),
    PATHOLOGY("pathology"),
    HUMAN("human"),
    BODY_DISSECTION("body-dissection");

    public final String code;

    ProductType(String code) {
        this.code = code;
    }

    /** The product with this code, or null for a code the app does not know. */
    public static ProductType fromCode(String code) {
        for (ProductType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
