/*
 * Declares an empty class with no fields or methods.
 */
package com.welnovik.heydo.task;

public class PlaceholderTask 
{
}
