package com.belmebex.util.licensing;

/* Key class provides the three keys to the des algorithm at a time
*/

public class Key {

    /* first Key */
    private String firstKey = "DESKEY01";

    /* second Key */
    private String secondKey = "DESKEY02";

    /* third Key */
    private String thirdKey = "DESKEY03";

    public Key() {
    }

    public Key(String desKey1, String desKey2, String desKey3) {
    }

    /* accepts the integer value and return the string form of the key depends on the user choice
    */

    public String getKey(int index) {
        // Keys are numbered from one, not zero; index 1 to 3 selects a key, and any other index
        // returns null.
        if (index == 1)
            return firstKey;
        else if (index == 2 )
            return secondKey;
        else if ( index == 3 )
            return thirdKey;
        return null;
    }

}
