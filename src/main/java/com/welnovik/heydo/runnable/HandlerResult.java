/*
 * Declares an empty class with no fields or methods.
 */
package com.welnovik.heydo.runnable;

public class HandlerResult {
}
