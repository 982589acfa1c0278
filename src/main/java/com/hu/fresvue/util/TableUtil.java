/*
 * Declares an empty public utility class with no members.
 */
package com.hu.fresvue.util;

public class TableUtil {
}
