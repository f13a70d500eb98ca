package com.talnonor.businessobject.util;

/**
 * Splits "name[index].child" or "name.key.child" into parts. Any other input keeps the whole
 * string as the field name, with index -1 and null key and child.
 */
public class FieldNameTokenizer {
    private String fieldname;
    private String key;
    private int index;
    private String childFieldname;

    public FieldNameTokenizer(String fieldname) {
            this.fieldname = fieldname;
            key = null;
            index = -1;
            childFieldname = null;
            // fieldname must be non-null.
            int bracketIndex = fieldname.indexOf("[");
            int dotIndex = fieldname.indexOf(".");
            if ( dotIndex == -1 && bracketIndex == -1 ) {
                //fieldname is a normal field
                return;
            }
            // A bracket without a following "]." (for example "a[x]") is kept as a plain name.
            if ( bracketIndex != -1 && fieldname.indexOf("].") == -1 ) {
                //fieldname is just a characteristic of <field>[<something>]
                //not a real indexed field
                return;
            }
            boolean useBracket = false;
            if ( dotIndex == -1 ) {
                //if there isn't a dot, we don't have to wory about checking for a dot less than bracket
                useBracket = true;
            }
            // When both appear, whichever comes first decides. For example, "a.b[1].c" takes the
            // dot path: name "a", key "b[1]", child "c".
            if ( !useBracket && bracketIndex != -1 && (bracketIndex < dotIndex) ) {
                useBracket = true;
            }
            if ( useBracket ) {
                try {
                    // "list[3].amount" gives name "list", index 3, child "amount". A non-numeric
                    // index returns with the original string as the name.
                    index = Integer.parseInt(fieldname.substring(bracketIndex+1,fieldname.indexOf("].")));
                } catch ( NumberFormatException e ) {
                    //the thing between [] is probably not a number so must not be an array
                    //or indexed key
                    return;
                }
                this.fieldname = fieldname.substring(0, bracketIndex);
                key = null;
                childFieldname = fieldname.substring(fieldname.indexOf("].")+2);
            } else {
                //there is a period
                int secondDotIndex = fieldname.indexOf(".",dotIndex+1);
                //make sure we aren't just looking at a "." incidentally placed in the fieldname and
                //not used as a tree delimiter
                if ( secondDotIndex == -1 ) {
                    //this probably isn't an indexed key
                    return;
                }
                // "map.k1.amount" gives name "map", key "k1", child "amount". A single dot, as in
                // "a.b", stays a plain name.
                this.fieldname = fieldname.substring(0,dotIndex);
                key = fieldname.substring(dotIndex+1,secondDotIndex);
                index = -1;
                childFieldname = fieldname.substring(secondDotIndex+1);
            }
    }

    public String getFieldName() {
        return fieldname;
    }

    public String getChildFieldname() {
        return childFieldname;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }
}
