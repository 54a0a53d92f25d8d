/*
 * Declares an empty class with no fields or methods.
 */
package com.branerex.popcon.support;

public class NoOpHolder {
}
