/*
 * Declares MemoryBin, a public class with no fields, constructors or methods.
 */
package com.talnonor.warehouse.memorywarehouse;

public class MemoryBin {
}
