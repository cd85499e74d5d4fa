/*
 * Holds EXCEPT_CODE, a public integer constant for this package.
 */
package io.pelvator.ads.max;

public class MaxPubConstants {

    public static final int EXCEPT_CODE = 40000;
}
