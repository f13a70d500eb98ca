package com.talnonor.warehouse;

import com.talnonor.exception.PortalFrameworkNamedException;

/**
 * Exception thrown when a Warehouse has problems.
 */
public class WarehouseException extends PortalFrameworkNamedException {

    /**
     * Constructor
     *
     * @param  e   base exception
     */
    public WarehouseException(Exception e) {
        // No description; only the cause is kept.
        this(null, e);
    }

    /**
     * Constructor
     *
     * @param  s   description
     */
    public WarehouseException(String s) {
        // No cause; only the description is kept.
        this(s, null);
    }

    /**
     * Constructor
     *
     * @param   s   description
     * @param   e   base exception
     */
    public WarehouseException(String s, Exception e) {
        super(s, e);
    }
}
