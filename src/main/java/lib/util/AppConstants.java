package lib.util;

/**
 * Constants of the product that the servers are told about.
 */
public class AppConstants {
    /** This product's code in the User-Agent. */
    public static final int productCode = 3;
}
